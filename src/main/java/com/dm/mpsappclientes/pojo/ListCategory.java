package com.dm.mpsappclientes.pojo;

import java.util.List;

public class ListCategory {

    public List<Category> ITEMS; // List of Categories

}
