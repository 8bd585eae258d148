package net.fentalio.framework.gps;

import android.app.Notification;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClientOption;

/**
 * The calls the app makes on a location client.
 */
public interface ILocationClient {
    void disableLocInForeground(boolean removeNotification);

    void enableLocInForeground(int notificationId, Notification notification);

    void registerLocationListener(BDAbstractLocationListener listener);

    void setLocOption(LocationClientOption option);

    void start();

    void stop();

    void unRegisterLocationListener(BDAbstractLocationListener listener);
}
