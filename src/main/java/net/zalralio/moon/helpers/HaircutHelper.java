/*
 * Rates each moon phase for a haircut and links it to a description key. Each HairCut constant
 * pairs a desc index into haircut_Descriptions with a Status. Name and color come from the Status,
 * the color through the inherited colors table. PhaseHelper picks a constant by position, so the
 * order must match the Phase numbering.
 */
package net.zalralio.moon.helpers;

public class HaircutHelper extends AbstractHelper {

  /**
   * The keys run new, waxing, full, waning, as the desc values 0 to 3 of HairCut.
   */
  private static final String[] haircut_Descriptions = {   "haircut_description_new",
          "haircut_description_waxing",
          "haircut_description_full",
          "haircut_description_waning" };

  public enum HairCut {
    LunaNueva(0, Status.Bad),
    CrecienteIluminante(1, Status.Regular),
    CuartoCreciente(1, Status.Good),
    GibosaIluminante(1, Status.Regular),
    LunaLlena(2, Status.VeryGood),
    GibosaMenguante(3, Status.Regular),
    CuartoMenguante(3, Status.VeryGood),
    CrecienteMenguante( 3, Status.Regular),
    Undefined(99, Status.Undefined);


    private final HaircutHelper.Status status;
    private final int desc;


    HairCut(int desc, Status status) {
      this.status = status;
      this.desc = desc;

    }

    public int getName() {
      return status.getName();
    }

    public int getColor() {
      // Example: LunaLlena is VeryGood, value 0, so it gets the first entry, green.
      return colors[status.getValue()];
    }

    public int getDesc() {
      return desc;
    }

    public String getKey() {
      return haircut_Descriptions[desc];
    }

    public static HairCut getValue(int i) {
      return HairCut.values()[i];
    }


  }
}
