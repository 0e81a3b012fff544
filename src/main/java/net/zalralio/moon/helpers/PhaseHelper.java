/*
 * Describes the eight moon phases plus an undefined one, and connects each to its images, label,
 * description text and per-activity ratings. A Phase value is both the index into the name and
 * description tables and the position used to pick the matching Fishing, Hunting, HairCut, Sowing,
 * Ritual, Pruning or Diet constant, so those enums list phases in the same order. Undefined
 * carries 99, which each activity getter maps straight to that activity's Undefined. Images are
 * chosen by moon age rather than by phase, and the special-moon flags override both.
 */
package net.zalralio.moon.helpers;

import android.content.Context;
import android.text.Spanned;

import net.zalralio.moon.R;
import net.zalralio.moon.ui.util.LogHelper;
import net.zalralio.moon.ui.util.StringUtils;

public class PhaseHelper extends AbstractHelper {

  private static final String TAG = LogHelper.makeLogTag(PhaseHelper.class);

  /**
   * Entries 0 to 7 follow the Phase values. Entries 8 to 11 are read only by the event description
   * methods at the end, by fixed index.
   */
  private static final String[] moon_Descriptions = {  "phases_description_New",
          "phases_description_WaxingCresceste",
          "phases_description_FirstQuarter",
          "phases_description_WaxingGibbous",
          "phases_description_Full",
          "phases_description_WaningGibbous",
          "phases_description_ThirdQuarter",
          "phases_description_WaningCrescente",
          "event_bluemoon_description",
          "event_redmoon_description",
          "event_supermoon_description",
          "event_perceids_description",
  };


  /**
   * Thirty images, one per day of moon age, so age must stay within 0 to 29. The rotated array
   * must keep the same length and order.
   */
  private static final Integer[] moonPhaseImages = {R.drawable.mp1,
          R.drawable.mp2, R.drawable.mp3, R.drawable.mp4, R.drawable.mp5, R.drawable.mp6,
          R.drawable.mp7, R.drawable.mp8, R.drawable.mp9, R.drawable.mp10,R.drawable.mp11,R.drawable.mp12,R.drawable.mp13,
          R.drawable.mp14, R.drawable.mp15, R.drawable.mp16, R.drawable.mp17, R.drawable.mp18,R.drawable.mp19,R.drawable.mp20,
          R.drawable.mp21,R.drawable.mp22,R.drawable.mp23, R.drawable.mp24, R.drawable.mp25, R.drawable.mp26,R.drawable.mp27,R.drawable.mp28,R.drawable.mp29,R.drawable.mp30,
  };


  private static final Integer[] moonPhaseRotatedImages = { R.drawable.rmp1,
          R.drawable.rmp2, R.drawable.rmp3, R.drawable.rmp4, R.drawable.rmp5, R.drawable.rmp6,
          R.drawable.rmp7, R.drawable.rmp8, R.drawable.rmp9, R.drawable.rmp10,R.drawable.rmp11,R.drawable.rmp12,R.drawable.rmp13,
          R.drawable.rmp14, R.drawable.rmp15, R.drawable.rmp16, R.drawable.rmp17, R.drawable.rmp18,R.drawable.rmp19,R.drawable.rmp20,
          R.drawable.rmp21,R.drawable.rmp22,R.drawable.rmp23, R.drawable.rmp24, R.drawable.rmp25, R.drawable.rmp26,R.drawable.rmp27,R.drawable.rmp28,R.drawable.rmp29,R.drawable.rmp30,
  };


  /**
   * Eight labels, indexed by Phase value 0 to 7.
   */
  private static final Integer[] moonPhaseNames = {R.string.moon_label_New, R.string.moon_label_WaxingCresceste, R.string.moon_label_FirstQuarter, R.string.moon_label_WaxingGibbous,
          R.string.moon_label_Full, R.string.moon_label_WaningGibbous, R.string.moon_label_ThirdQuarter, R.string.moon_label_WaningCrescente,};

  public enum Phase {
    LunaNueva(0),
    CrecienteIluminante(1),
    CuartoCreciente(2),
    GibosaIluminante(3),
    LunaLlena(4),
    GibosaMenguante(5),
    CuartoMenguante(6),
    CrecienteMenguante(7),
    Undefined(99);

    private final int value;
    Phase(int i) {
      value = i;
    }

    /**
     * Example: GibosaIluminante (3) gives Fishing.values()[3], also GibosaIluminante, whose Bad
     * status shows red.
     */
    public FishingHelper.Fishing getFishing() {
      return value == 99? FishingHelper.Fishing.Undefined : FishingHelper.Fishing.getValue(value);
    }

    public HuntingHelper.Hunting getHunting() {
      return value == 99 ? HuntingHelper.Hunting.Undefined : HuntingHelper.Hunting.getValue(value);
    }

    public HaircutHelper.HairCut getHairCut() {
      return value == 99 ? HaircutHelper.HairCut.Undefined : HaircutHelper.HairCut.getValue(value);
    }

    public SowingHelper.Sowing getSowing() {
      return value == 99 ? SowingHelper.Sowing.Undefined : SowingHelper.Sowing.getValue(value);
    }

    public RitualHelper.Ritual getRitual() {
      return value == 99 ? RitualHelper.Ritual.Undefined : RitualHelper.Ritual.getValue(value);
    }

    public PruningHelper.Pruning getPruning() {
      return value == 99 ? PruningHelper.Pruning.Undefined : PruningHelper.Pruning.getValue(value);
    }

    /**
     * The flags are tested in priority order: blue, then red, then superMoon. age is used
     * only when no flag is set.
     */
    public int getRegularImage(int age, boolean blue, boolean red, boolean superMoon) {
      if(blue) return R.drawable.mp_blue;
      if(red) return R.drawable.mp_red;
      if(superMoon) return R.drawable.mp16;
      return moonPhaseImages[age];
    }

    /**
     * Follows the same rules as getRegularImage, using the rotated set and the rotated blue and
     * red images.
     */
    public int getRotatedImage(int age, boolean blue, boolean red, boolean superMoon) {
      if(blue) return R.drawable.rmp_blue;
      if(red) return R.drawable.rmp_red;
      if(superMoon) return R.drawable.rmp16;
      return moonPhaseRotatedImages[age];
    }

    public int getName() {
      return moonPhaseNames[value];
    }

    public int getNumber() {
      return value;
    }

    public DietHelper.Diet getDiet() {
      return (value == 99) ? DietHelper.Diet.Undefined : DietHelper.Diet.getValue(value);
    }

    public String getKey() {
      return moon_Descriptions[value];
    }

    /**
     * Passes this phase's description key and the context to StringUtils.getHTML to build the
     * styled text.
     */
    public Spanned getDescription(Context context) {
      return StringUtils.getHTML(getKey(), context);
    }

    /**
     * Every phase returns the same transparent color, unlike the activity enums.
     */
    public int getColor() {
      return R.color.colorTransparent;
    }


    /**
     * The blue, red and supermoon labels and descriptions are the same for every constant; the
     * caller decides when they apply.
     */
    public int getBlueName() {
      return R.string.moon_label_Blue;
    }

    public int getRedName() {
      return R.string.moon_label_Red;
    }

    public int getSuperMoonName() {
      return R.string.moon_label_Supermoon;
    }

    /**
     * The fixed indexes 8 to 11 here must stay in step with the event entries of
     * moon_Descriptions.
     */
    public Spanned getBlueDescription(Context context) {
      return StringUtils.getHTML(moon_Descriptions[8], context);
    }

    public Spanned getRedMoonDesc(Context context) {
      return StringUtils.getHTML(moon_Descriptions[9], context);
    }

    public Spanned getSuperMoonDescription(Context context) {
      return StringUtils.getHTML(moon_Descriptions[10], context);
    }

    public Spanned getPerceidsDescription(Context context) {
      return StringUtils.getHTML(moon_Descriptions[11], context);
    }
  }
}
