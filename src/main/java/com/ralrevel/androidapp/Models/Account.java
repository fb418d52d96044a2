package com.ralrevel.androidapp.Models;

import java.io.Serializable;

public class Account implements Serializable {
    public java.lang.String username;
    public java.lang.String password;
    public java.lang.String token;
    public java.lang.String expiredDate;
    public Boolean remember;



}
