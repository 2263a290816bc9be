/*
 * Wraps the getDocumentHistoryDetail reply, whose line items arrive under the key ITEMS.
 */
package com.dm.mpsappclientes.pojo;

import java.util.List;

public class ListDocumentHistoryDetailProduct {

    public List<DocumentHistoryDetailProduct> ITEMS;
}
