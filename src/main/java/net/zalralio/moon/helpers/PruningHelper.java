/*
 * Rates each moon phase for pruning and links it to one of four description keys. Each constant
 * pairs a desc index into pruning_descriptions with a Status. The Status supplies its name and,
 * through the inherited colors table, its color. Phase.getPruning selects by position, so the
 * constant order must match the Phase numbering.
 */
package net.zalralio.moon.helpers;

public class PruningHelper extends AbstractHelper {


  public static final String[] pruning_descriptions = {
          "pruning_description_new",
          "pruning_description_waxing",
          "pruning_description_full",
          "pruning_description_waning" };

  public enum Pruning {
    LunaNueva(0, Status.VeryGood),
    CrecienteIluminante(1, Status.Good),
    CuartoCreciente(1, Status.Bad),
    GibosaIluminante(1, Status.Regular),
    LunaLlena(2, Status.Bad),
    GibosaMenguante(3, Status.Good),
    CuartoMenguante(3, Status.Good),
    CrecienteMenguante(3, Status.VeryGood),
    Undefined(99, Status.Undefined);

    private final Status status;
    private final int desc;


    Pruning(int desc, Status status) {
      this.status = status;
      this.desc = desc;

    }

    public int getName() {
      return status.getName();
    }

    public int getColor() {
      // Example: CrecienteMenguante is VeryGood, value 0, so it gets green.
      return colors[status.getValue()];
    }

    public int getDesc() {
      return desc;
    }

    public static Pruning getValue(int i) {
      return Pruning.values()[i];
    }

    public String getKey() {
      return pruning_descriptions[desc];
    }
  }
}
