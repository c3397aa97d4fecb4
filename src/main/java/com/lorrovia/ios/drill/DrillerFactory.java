package com.lorrovia.ios.drill;

import com.lorrovia.ios.drill.driller.Driller;
import com.lorrovia.ios.drill.driller.ProfileValueDriller;
import com.lorrovia.ios.drill.rmdriller.RmDriller;

public class DrillerFactory {

    /**
     * Instantiates driller (RmDriller or Driller) based on the trigger;
     * a trigger starting with "@" selects the RmDriller.
     *
     * @param trigger The trigger request parameter
     * @return The desired driller
     */
    public static IDriller getInstance(String trigger) {
        IDriller iDriller = null;
        if (trigger != null && trigger.startsWith("@")) {
            iDriller = new RmDriller();
        } else {
            iDriller = new Driller();
        }
        return iDriller;
    }

    /**
     * Instantiates either ProfileValueDriller or the result of
     * calling getInstance(trigger) depending if the profileValueDrill
     * request parm is set.
     *
     * @param profileValues Set to "true" if this is a profile value drill
     * @return ProfileValueDriller or the result of <code>getInstance(trigger)</code>
     */
    public static IDriller getInstance(final String trigger, final String profileValues) {
        if("true".equalsIgnoreCase(profileValues)) {
            return new ProfileValueDriller();
        }
        return getInstance(trigger);
    }
}
