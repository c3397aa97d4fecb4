/*
 * Names three indexable kinds; getType upper-cases its input, so "s3report" gives S3REPORT.
 */
package com.lorrovia.ios.search.deploy;

public enum IndexableTypeEnum
{
    S3TABLE, S3REPORT, S3CMNTATTACHMENT;
    
    public static IndexableTypeEnum getType(String type)
    {
        if (type == null)
        {
            return null;
        }
        
        return IndexableTypeEnum.valueOf(type.toUpperCase());
    }
}
