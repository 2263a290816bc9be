/*
 * Wraps a JSON array under the key ITEMS as a list of Company.
 */
package com.dm.mpsappclientes.pojo;

import java.util.List;

public class ListCompany {

    public List<Company> ITEMS;

}
