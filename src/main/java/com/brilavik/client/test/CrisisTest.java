/*
 * Android test that builds semicolon-separated crisis messages and hands a signed one to
 * SMSController, with the DEBUG flags of CrisisController and SMSController set. request logs the
 * unsigned message between separator lines and passes it on with the MD5.processMD5Length10 value
 * of its bytes appended. testCrisisStuff builds the variants but sends only t1.
 */
package com.brilavik.client.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.brilavik.client.crisis.CrisisController;
import com.brilavik.client.crisis.SMSController;
import com.brilavik.client.crisis.util.MD5;

public class CrisisTest extends AndroidTestCase
{

    public static final String TEST_TAG = "CRISIS_TEST";

    private void request(String msg) throws InterruptedException
    {

        // The signature is computed over the message alone and then appended directly, with no
        // separator.
        String signature = MD5.processMD5Length10(msg.getBytes());

        Log.d(TEST_TAG, "-------------------------------------");
        Log.d(TEST_TAG, msg);

        SMSController ssc = new SMSController(getContext());
        ssc.execute(msg + signature);

        Log.d(TEST_TAG, "-------------------------------------");
    }

    public void testCrisisStuff() throws Throwable
    {
        CrisisController.DEBUG = true;
        SMSController.DEBUG = true;

        String initial = "c";
        String pushMessage = "PM :)";
        String correctMckSim01 = "232";
        String correctMckSim02 = "222";
        String s3 = "a:1:00431234567890";
        String s = ";";

        // message with MCC 232
        String correct = initial + s + "UUID" + s + pushMessage + s + "%d" + s + correctMckSim01 + s + s + s3 + s;
        // message with MCC 222
        String correct2 = initial + s + "UUID" + s + pushMessage + s + "%d" + s + correctMckSim02 + s + s + s3 + s;

        // With n = 1 the template gives "c;UUID;PM :);1;232;;a:1:00431234567890;", leaving the
        // field after the MCC empty.
        String t1 = String.format(correct, 1);
        String t2 = String.format(correct, 2);
        String t3 = String.format(correct, 3);
        String t4 = String.format(correct, 4);
        String t5 = String.format(correct, 5);
        String t6 = String.format(correct, 6);
        String t7 = String.format(correct, 7);
        String t8 = String.format(correct, 8);
        String t9 = String.format(correct, 9);
        String t10 = String.format(correct, 10);
        String t11 = String.format(correct, 11);
        String t12 = String.format(correct, 12);
        String t13 = String.format(correct, 13);
        String t14 = String.format(correct, 14);
        String t15 = String.format(correct, 15);

        String f15 = String.format(correct2, 15);

        request(t1);
        // 600 * 10000 ms is 6,000,000 ms, about 100 minutes, during which the test method stays
        // open.
        Thread.sleep(600 * 10000);
    }
}
