// Stand-in for the maker's native library: validation of a batch job's parameters, done here
// against the batch form's definition: parameter fields (from the form's "paramfld" on) that are
// required must be filled, numbers must be numbers and dates dates.
package com.lorrovia.rdtech.util;

import com.lorrovia.rdtech.crtio.Tran;
import com.lorrovia.rdtech.crtio.TranFactory;
import com.lorrovia.rdtech.crtio.TranFld;
import com.lorrovia.rdtech.crtio.TranNotFoundException;

import java.util.List;

public class LawsonJNI {

    /** False when the validation could not be run; else the reply says whether the parameters are good. */
    public static boolean validateJob(ValidationRequest request, ValidationReply reply) {
        Tran tran;
        try {
            tran = TranFactory.getTran(request.dataArea, request.token);
        } catch (TranNotFoundException e) {
            reply.message = e.getMessage();
            return false;
        }
        List<TranFld> flds = tran.getFldList();
        int first = tran.getParamFldNbr();
        if (first <= 0 || first >= flds.size()) {
            reply.message = "Form " + request.token + " has no job parameters";
            return false;
        }
        String params = request.params == null ? "" : request.params;
        int base = flds.get(first).offset;
        for (int n = first; n < flds.size(); n++) {
            TranFld f = flds.get(n);
            if (f.type == Tran.BUTTON || f.altRef)
                continue;
            int from = f.offset - base;
            String v = from + f.size <= params.length() ? params.substring(from, from + f.size).trim() : "";
            String problem = null;
            if (f.required && v.length() == 0)
                problem = " Is Required";
            else if (v.length() > 0 && f.isNumeric() && !v.matches("-?[0-9]*\\.?[0-9]*[-+]?"))
                problem = " Must Be Numeric";
            else if (v.length() > 0 && f.type == Tran.DATE && !v.matches("[0-9]{8}"))
                problem = " Must Be A Date";
            if (problem != null) {
                reply.error = true;
                reply.message = f.name + problem;
                reply.fieldNumber = f.nbr;
                return true;
            }
        }
        reply.error = false;
        reply.message = "Parameters Valid";
        reply.fieldNumber = first;
        return true;
    }
}
