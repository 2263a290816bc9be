package com.dm.mpsappclientes.pojo;

import java.util.List;

public class ListProducts {

    public List<Product> ITEMS; // List of Products

}
