/*
 * Public-field holder: UserNumbers and DeviceCount are ints that default to 0, and the eight
 * String fields, Password included, default to null.
 */
package com.elsavio.Model;

public class UserModel {

    public String UserID;
    public String UserName;
    public String NameSurname;
    public String Email;
    public String Password;
    public String ConfirmPassword;
    public String UserRoles;
    public int UserNumbers;
    public int DeviceCount;
    public String DeviceState;
}
