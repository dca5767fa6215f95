/*
 * A plain holder for account fields, with a getter and setter for each of its five Strings and no
 * checks, trimming or defaults. Every field stays null until its setter runs. LoginActivity sets
 * only email and password before passing the model to WebService.loginToServer, so the names and
 * mobile number stay null for a login.
 */
package com.fenmetec.model;

public class LoginModel {

    private String first_name;
    private String last_name;
    private String email;
    private String password;
    private String mobile_no;

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }
}
