package com.lorrelix.kriyoschool.models;

/**
 * Saved sign-up attempt data, read back from the shared preferences.
 */
public class CheckAttemptsModel {
}
