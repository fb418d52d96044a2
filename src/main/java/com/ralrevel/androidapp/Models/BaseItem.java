/*
 * Serializable fields shared by Group, Category and MediaChannel: name, image, description, order,
 * Id.
 */
package com.ralrevel.androidapp.Models;

import java.io.Serializable;

public class BaseItem implements Serializable {
    public String Name;
    public String Image;
    public String Desc;
    public int Order;
    public int Id;

}
