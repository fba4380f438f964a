/*
 * A Runnable that posts itself again after each run while the fragment's binding is set, so one
 * post starts a repeating loop. Both modes read and write state kept on the fragment: tickCount,
 * audioActive, the marker maps and the view model's LiveData. Mode 0 reschedules on tickHandler
 * and the refresh mode on mainHandler.
 */
package app.map;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import md.familyapp.parent.data.model.AudioLimitResponse;
import md.familyapp.parent.ui.map.MapFragment;

/**
 * Mode 0 is a one-second audio tick. Any other mode is a one-minute marker refresh. Both stop
 * rescheduling once binding is null.
 */
public final class MapPollingTask implements Runnable {
    public final int mode;
    public final MapFragment fragment;

    public MapPollingTask(MapFragment mapFragment, int i) {
        this.mode = i;
        this.fragment = mapFragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MapFragment fragment = this.fragment;
                if (fragment.binding != null) {
                    // With no device id, the countdown and the reload are skipped, but the tick is
                    // still rescheduled.
                    String deviceId = fragment.getViewModel().getDeviceId().getValue();
                    if (deviceId != null) {
                        if (fragment.audioActive) {
                            AudioLimitResponse response = fragment.getViewModel().getAudioLimit().getValue();
                            // The countdown runs only while audio is active and the limit is
                            // unknown or limited. An unlimited limit only refreshes the button.
                            if (response == null || !response.getUnlimited()) {
                                androidx.lifecycle.MutableLiveData liveData = fragment.getViewModel().mutableAudioLimit;
                                AudioLimitResponse current = (AudioLimitResponse) liveData.getValue();
                                // The value is read from mutableAudioLimit itself, and it must be
                                // present and limited to be counted down.
                                if (current != null && !current.getUnlimited()) {
                                    // Count the remaining seconds down by one per tick.
                                    int remaining = current.getRemainingSec() - 1;
                                    // The value is clamped at zero. A value of 1 becomes 0, and
                                    // later ticks keep it at 0 and do not go negative.
                                    if (remaining < 0) {
                                        remaining = 0;
                                    }
                                    liveData.setValue(current.copyWithSeconds(remaining, remaining));
                                }
                            } else {
                                fragment.updateAudioButton(fragment.getViewModel().getAudioLimit().getValue());
                            }
                        } else {
                            fragment.updateAudioButton(fragment.getViewModel().getAudioLimit().getValue());
                        }
                        // The shared counter reloads every 15 ticks while audio is active and
                        // every 60 otherwise. For example, with audio active, tick 30 reloads. If
                        // audio stops at count 45, the next reload is at 60.
                        if (++fragment.tickCount % (fragment.audioActive ? 15 : 60) == 0) {
                            fragment.getViewModel().loadDeviceData(deviceId);
                        }
                    }
                    fragment.tickHandler.postDelayed(this, 1000L);
                }
                return;
            }
            default: {
                MapFragment fragment = this.fragment;
                if (fragment.binding != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    LinkedHashMap childMarkers = fragment.childMarkers;
                    // The loop runs over a snapshot list of the keys and not the live key set
                    // view.
                    for (String id : (List<String>) kotlin.collections.CollectionsKt.toList(childMarkers.keySet())) {
                        Long lastUpdate = (Long) fragment.lastUpdateTimes.get(id);
                        // Recent means updated less than 300000 ms (5 minutes) ago. A stay that
                        // began 31 minutes ago with an update 2 minutes ago is longer than 1800000
                        // ms, so its start is recorded.
                        boolean recent = lastUpdate != null && currentTimeMillis - lastUpdate.longValue() < 300000L;
                        Long stayStart = (Long) fragment.stayStartTimes.get(id);
                        if (recent && stayStart != null && currentTimeMillis - stayStart > 1800000L) {
                            fragment.longStayTimes.put(id, stayStart);
                        }
                    }
                    // Markers are updated only after the first pass has filled longStayTimes for
                    // every child.
                    Iterator iterator = kotlin.collections.CollectionsKt.toList(childMarkers.keySet()).iterator();
                    while (iterator.hasNext()) {
                        fragment.updateChildMarker((String) iterator.next());
                    }
                    fragment.refreshMarkers();
                    fragment.mainHandler.postDelayed(this, 60000L);
                }
                return;
            }
        }
    }
}
