/*
 * Wraps the getDocumentHistory reply; ITEMS and TOTALS stay null when their keys are absent.
 */
package com.dm.mpsappclientes.pojo;

import java.util.List;

public class ListDocumentHistory {

    public List<DocumentHistory> ITEMS;
    public List<SpinnerClient> TOTALS;
}
