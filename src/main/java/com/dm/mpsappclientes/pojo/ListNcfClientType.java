/*
 * Wraps the getNcfClientType reply, which has a String code plus NcfClientType entries under
 * ITEMS.
 */
package com.dm.mpsappclientes.pojo;

import java.util.List;

public class ListNcfClientType {
    public String code;
    public List<NcfClientType> ITEMS;
}
