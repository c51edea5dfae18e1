/*
 * Mutable holder for a person's first and last name, email, phone, city and postal code, each with
 * a getter and setter.
 */
package com.TalviMex.android.examprep.model;

public class ContactInfo {

    String firstName;
    String lastName;
    String email;
    String phone;
    String city;
    String zip;

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getZip() {
        return zip;
    }

    /**
     * Accepts a middle name but stores nothing; there is no field or getter for it.
     */
    public void setMiddleName(String middleName) {

    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Likewise discards the fax number.
     */
    public void setFax(String fax) {

    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
