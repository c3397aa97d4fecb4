// Stand-in for the maker's application server: hands out the program components that run forms.
// The programs run in this JVM (see ApplicationComponent).
package com.lorrovia.rdtech.appserver;

import com.lorrovia.rdtech.framework.LawsonContext;

public class ApplicationServer {

    private LawsonContext context;
    private boolean open = true;

    private ApplicationServer(LawsonContext context) {
        this.context = context;
    }

    public static ApplicationServer getInstance(LawsonContext context) {
        return new ApplicationServer(context);
    }

    public ApplicationComponent getApplicationComponent(LawsonContext context, String programCode) {
        if (!open)
            throw new IllegalStateException("Application server connection closed");
        return new ApplicationComponent(programCode);
    }

    public void releaseApplicationComponent(ApplicationComponent component) {
        // components hold nothing between calls
    }

    public void closeConnection() {
        open = false;
    }
}
