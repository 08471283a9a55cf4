/*
 * Runs one of two jobs chosen by taskType, with target and argument cast to what that job needs,
 * so callers must pair them. Type 0 puts a newline-separated message into a SenderDeviceActivity's
 * title and subtitle and reveals its action layouts. Type 1 lists hotspot clients through a
 * WifiApManager. It reads the Linux ARP table, posts each reachable MAC-bearing entry to the
 * callback, and ends with a null result. On Android 10 and later, or when the table can't be
 * opened, it uses scanArpTable instead.
 */
package com.evdadex.share.activity;

import android.view.View;
import android.os.Build;
import android.util.Log;

import com.evdadex.share.R;
import com.evdadex.share.connection.ClientScanResult;
import com.evdadex.share.util.AppUtils;
import com.evdadex.share.util.Marker;
import com.evdadex.share.util.WifiApManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class TaskRunnable implements Runnable {
  /**
   * 0 selects the sender text update and 1 selects the client scan.
   */
  public final int taskType;
  /**
   * A SenderDeviceActivity for type 0 and a WifiApManager for type 1.
   */
  public final Object target;
  /**
   * The message String for type 0 and the scan callback, passed as a Marker, for type 1.
   */
  public final Object argument;

  public TaskRunnable(int taskType, Object target, Object argument) {
    this.taskType = taskType;
    this.target = target;
    this.argument = argument;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.taskType) {
      case 0:
        SenderDeviceActivity senderDeviceActivity = (SenderDeviceActivity) this.target;
        if (senderDeviceActivity.titleText == null || senderDeviceActivity.subtitleText == null) {
          return;
        }
        String message = (String) this.argument;
        // split drops trailing empty strings. "A\nB" sets title A and subtitle B, "A\n" sets only
        // the title, and three or more lines change neither, though the layouts are still shown.
        String[] lines = message.split("\n");
        if (lines.length == 1) {
          senderDeviceActivity.titleText.setText(message.split("\n")[0]);
        } else if (lines.length == 2) {
          senderDeviceActivity.titleText.setText(message.split("\n")[0]);
          senderDeviceActivity.subtitleText.setText(message.split("\n")[1]);
        }
        senderDeviceActivity.findViewById(R.id.layout_action).setVisibility(View.VISIBLE);
        senderDeviceActivity.actionLayout.setVisibility(View.VISIBLE);
        return;
      case 1:
        String storagePath = AppUtils.externalStoragePath;
        boolean isAndroidQOrLater = Build.VERSION.SDK_INT >= 29;
        Marker marker = (Marker) this.argument;
        WifiApManager wifiApManager = (WifiApManager) this.target;
        // On Android 10 and later the table file is never read here; the manager's own scan is
        // used.
        if (isAndroidQOrLater) {
          wifiApManager.scanArpTable((ReceiverShareActivity.ClientScanCallback) marker);
          return;
        }
        wifiApManager.getClass();
        BufferedReader bufferedReader = null;
        try {
          bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (bufferedReader == null) {
          wifiApManager.scanArpTable((ReceiverShareActivity.ClientScanCallback) marker);
          return;
        }
        try {
          try {
            while (true) {
              String line = bufferedReader.readLine();
              if (line == null) {
                break;
              }
              // ARP table columns are split on runs of spaces: index 0 is the IP address, 3 the
              // hardware address and 5 the device. The header line passes the length check but
              // fails the MAC pattern.
              String[] columns = line.split(" +");
              if (columns.length >= 4) {
                String macAddress = columns[3];
                Log.d("WifiApManager", macAddress + " " + columns[0] + " " + columns[1]);
                // Any six colon-separated pairs of characters match, and isReachable waits up to
                // 300 ms per entry, so the scan slows as the table grows.
                if (macAddress.matches("..:..:..:..:..:..") && InetAddress.getByName(columns[0]).isReachable(300)) {
                  wifiApManager.postScanResult((ReceiverShareActivity.ClientScanCallback) marker, new ClientScanResult(columns[0], columns[3], columns[5]));
                }
              }
            }
          } catch (UnknownHostException e2) {
            e2.printStackTrace();
          } catch (IOException e3) {
            e3.printStackTrace();
          }
        } finally {
          try {
            bufferedReader.close();
          } catch (IOException e4) {
            e4.printStackTrace();
          }
        }
        // Sent after every read of the file, even one cut short by an error, so the callback
        // always gets a final null result.
        wifiApManager.postScanResult((ReceiverShareActivity.ClientScanCallback) marker, (ClientScanResult) null);
        return;
      default:
        // Kinds 0 and 1 are the only ones the app builds.
        return;
    }
  }
}
