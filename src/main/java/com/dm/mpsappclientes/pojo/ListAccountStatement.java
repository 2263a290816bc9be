/*
 * Wraps the getStatement reply, and Gson fills ITEMS and TOTALS from JSON keys with the same
 * names.
 */
package com.dm.mpsappclientes.pojo;

import java.util.List;

public class ListAccountStatement {

    public List<AccountStatement> ITEMS;
    public List<SpinnerClient> TOTALS;

}
