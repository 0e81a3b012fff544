/*
 * Rates each moon phase for dieting and links it to a description key. Each Diet constant pairs a
 * desc index into diet_descriptions with a Status. getName reads the Status name, and getColor
 * looks the Status value up in this class's own colors table. Phase.getDiet picks a constant by
 * position through getValue, so the constant order must follow the Phase numbering.
 */
package net.zalralio.moon.helpers;

import net.zalralio.moon.R;

public class DietHelper extends AbstractHelper {

  private static final String[] diet_descriptions = {  "diet_description_new",
          "diet_description_waxing",
          "diet_description_full",
          "diet_description_waning" };

  /**
   * This hides the inherited colors inside this class, so Diet indexes only these entries: Good
   * gives green, Bad red and Undefined gray.
   */
  private static final Integer[] colors = {R.color.colorGreen, R.color.colorGreen, R.color.colorRed, R.color.colorOrange, R.color.colorGray};

  public enum Diet {
    LunaNueva(0, Status.Good),
    CrecienteIluminante(0, Status.Bad),
    CuartoCreciente(1, Status.Good),
    GibosaIluminante(1, Status.Bad),
    LunaLlena(2, Status.Good),
    GibosaMenguante(2, Status.Bad),
    CuartoMenguante(3, Status.Good),
    CrecienteMenguante( 3, Status.Bad),
    Undefined(99, Status.Undefined);


    private final Status status;
    private final int desc;


    Diet(int desc, Status status) {
      this.status = status;
      this.desc = desc;

    }

    public int getName() {
      return status.getName();
    }

    public int getColor() {
      return colors[status.getValue()];
    }

    public int getDesc() {
      return desc;
    }

    /**
     * Selects by ordinal, so i must be 0 to 8; PhaseHelper passes only phase values 0 to 7 here
     * and handles Undefined itself.
     */
    public static Diet getValue(int i) {
      return Diet.values()[i];
    }

    public String getKey() {
      return diet_descriptions[desc];
    }
  }
}
