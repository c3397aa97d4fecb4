package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.jobs.job.WorkFileOptionsData;

import java.util.List;

/**
 * Read access to work file option records, keyed by product line, system code and program code.
 */
public interface WorkFileOptionsDAO
{
    /**
     * Read the set of workFile options for the given prod line, system code,
     * and program code.
     * @param   productLine The work file options product line.
     * @param   systemCode The work file options system code.
     * @param   programCode The work file options program code.
     * @return  The list of matching work file options.
     */
    List<WorkFileOptionsData> readWorkFileOptions(String productLine,
                                  String systemCode,
                                  String programCode);
}
