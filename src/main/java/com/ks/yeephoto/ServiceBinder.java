/*
 * Binder that returns the AudioService it was constructed with through getService.
 */
package com.ks.yeephoto;

import android.os.Binder;

class ServiceBinder extends Binder
{
    final AudioService service;

    ServiceBinder(AudioService svc)
    {
        service = svc;
    }

    AudioService getService()
    {
        return service;
    }
}
