/*
 * Rates each moon phase for hunting: each Hunting constant holds a Status that gives its name and
 * its color from the inherited colors table, and all constants share one description key.
 * Phase.getHunting selects constants by position, so their order follows the Phase numbering.
 */
package net.zalralio.moon.helpers;

public class HuntingHelper extends AbstractHelper {

  public static final String hunting_description_phase = "hunting_description_phase";

  public enum Hunting {
    LunaNueva(Status.Good),
    CrecienteIluminante(Status.Bad),
    CuartoCreciente(Status.Regular),
    GibosaIluminante(Status.Regular),
    LunaLlena(Status.VeryGood),
    GibosaMenguante(Status.Bad),
    CuartoMenguante(Status.Regular),
    CrecienteMenguante(Status.Good),
    Undefined(Status.Undefined);


    private final Status status;
    Hunting(Status status) {
      this.status = status;
    }

    public int getName() {
      return status.getName();
    }

    public int getColor() {
      return colors[status.getValue()];
    }

    public static Hunting getValue(int i) {
      return Hunting.values()[i];
    }

    public String getKey() {
      return hunting_description_phase;
    }
  }

}
