/*
 * Callback contract with three no-argument calls: Start, cancel and Stop.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface AudioRecordListener {

    public void Start();
    public  void cancel();
    public  void Stop();
}
