package com.valviren.m_pathshala.ui.fragment;

/**
 * Lists this month's receipts by ledger for Utilities.userid: the screen of mgmt_thismonthbill with
 * its own request, cached in DBHelper under "mMonthlyRecipt" for offline use.
 */
public class mgmt_thismonthreceipt extends mgmt_thismonthbill {

	public mgmt_thismonthreceipt() {
		request = "/mgmt/andmonthreceipt.php";
		cacheTable = "mMonthlyRecipt";
	}

	/**
	 * param1 is ignored.
	 */
	public static mgmt_thismonthreceipt newInstance(String param1) {
		return new mgmt_thismonthreceipt();
	}
}
