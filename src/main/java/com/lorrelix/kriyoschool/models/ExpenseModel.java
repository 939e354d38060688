package com.lorrelix.kriyoschool.models;

/**
 * One expense in an expense section.
 */
public class ExpenseModel {
}
