package com.ps.adapter;

/** The payment screen (PaymentHistoryFragment) only declares a field of this type. */
public class PaymentHistoryAdapter {
}
