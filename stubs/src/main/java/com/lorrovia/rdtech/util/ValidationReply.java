// Stand-in for the maker's job parameter validation reply (see LawsonJNI.validateJob).
package com.lorrovia.rdtech.util;

public class ValidationReply {
    public boolean error;
    public String message = "";
    public int fieldNumber;
}
