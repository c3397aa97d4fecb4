package com.lorrovia.ios.drill;

import com.lorrovia.ios.util.StdParm;

public class DrillStdParm extends StdParm {


    // Simply inherit everything from StdParm.

    private DrillStdParm( final String id ) {
        super( id );
    }

    }
