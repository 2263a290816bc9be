/*
 * Groups the four option lists returned by Api.getConfirmationOrderData. Gson fills each list from
 * the JSON key with the same name and leaves it null if that key is absent. The class has getters
 * only.
 */
package com.dm.mpsappclientes.pojo;

import java.util.List;

public class ConfirmationOrderData {

    private List<PaymentMethod> paymentMethods;
    private List<ShippingMethod> shippingMethods;
    private List<BankAccount> bankAccounts;
    private List<NcfClientType> ncfClientType;

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public List<ShippingMethod> getShippingMethods() {
        return shippingMethods;
    }

    public List<BankAccount> getBankAccounts() {
        return bankAccounts;
    }

    public List<NcfClientType> getNcfClientType() {
        return ncfClientType;
    }
}
