/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package com.estimote.scanning_sdk.packet_provider.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.pipeline.ResultPipeline;

/** The Android service that scans for packets; the component injects its packet service and
 *  result pipeline. */
public class PacketProviderWrapperService extends Service {

    public PacketService packetService;
    public ResultPipeline resultPipeline;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
