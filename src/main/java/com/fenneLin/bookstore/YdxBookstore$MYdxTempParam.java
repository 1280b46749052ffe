/*
 * Static scratch values for chapter purchase: the last requested book, chapter id and name, plus
 * the button texts, message, price and URLs that a payment-required chapter reply supplies.
 */
package com.fenneLin.bookstore;

public class YdxBookstore$MYdxTempParam{
	public static long GLastOrderBookId;
	public static int GLastOrderCharpterId;
	public static String GOrderChapterUrl = "";
	public static String GRechargeUrl = "";
	public static String GOrderBtn1 = "";
	public static String GOrderBtn2 = "";
	public static String GOrderMsg = "";
	public static String GRechargeTip = "";
	public static String GLastOrderCharpterName = "";
	public static double GOrderPrice;
}
