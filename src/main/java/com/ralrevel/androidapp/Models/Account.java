package com.ralrevel.androidapp.Models;

import java.io.Serializable;

public class Account implements Serializable {
    public String username;
    public String password;
    public String token;
    public String expiredDate;
    public Boolean remember;



}
