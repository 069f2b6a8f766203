/*
 * Four public String fields and no methods; each starts null.
 */
package com.elsavio.Model;

public class FcmParameterModel {
    public String Id;
    public String User_ID;
    public String Register_ID;
    public String Created_Date;
}
