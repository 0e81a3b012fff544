/*
 * Rates each moon phase for rituals and links it to a description key. Each Ritual constant pairs
 * a desc index into ritual_descriptions with a Status. getName reads the Status, and getColor uses
 * this class's own colors table rather than the inherited one. Phase.getRitual picks constants by
 * position, so their order follows the Phase numbering.
 */
package net.zalralio.moon.helpers;

import net.zalralio.moon.R;

public class RitualHelper extends AbstractHelper {
    
    private static final String[] ritual_descriptions = { "ritual_description_new",
                                                          "ritual_description_waxing",
                                                          "ritual_description_full",
                                                          "ritual_description_waning" };

    /**
     * This hides the inherited colors inside this class, so Ritual indexes only these entries:
     * Good gives green, Bad red and Undefined gray.
     */
    private static final Integer[] colors = {R.color.colorGreen, R.color.colorGreen, R.color.colorRed, R.color.colorOrange, R.color.colorGray};
    
    /**
     * Phases alternate Good and Bad starting from LunaNueva. Every Bad phase except
     * GibosaIluminante uses desc 0, the new-moon key.
     */
    public enum Ritual {
        LunaNueva(0, Status.Good),
        CrecienteIluminante( 0, Status.Bad),
        CuartoCreciente(1, Status.Good),
        GibosaIluminante(1, Status.Bad),
        LunaLlena(2, Status.Good),
        GibosaMenguante( 0, Status.Bad),
        CuartoMenguante(3, Status.Good),
        CrecienteMenguante(0, Status.Bad),
        Undefined(99, Status.Undefined);

        private final Status status;
        private final int desc;


        Ritual(int desc, Status status) {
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
         * Selects by ordinal, so i runs 0 to 8, as in the other activity enums.
         */
        public static Ritual getValue(int i) {
            return Ritual.values()[i];
        }

        public String getKey() {
            return ritual_descriptions[desc];
        }
    }

}
