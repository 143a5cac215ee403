/*
 * Popup that switches a device's sound on or off and picks its broadcast type, storing both per
 * device type through SoundPrefs. The constructor stores the device and then runs this class's own
 * setup. That setup reads the saved state, shows the matching on/off row and fills a four-entry
 * list. Each change is written to SoundPrefs at once and announced with an EventBus post tagged
 * "turn_sound". The popup registers on the default EventBus when shown and unregisters from the
 * window's dismiss listener.
 */
package com.talvidex.lenwave.views.popup2;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.BroadcastAdapter;
import com.talvidex.lenwave.core.util.SoundPrefs;
import com.talvidex.lenwave.entities.BroadcastEntity;
import com.talvidex.lenwave.entities.MyDeviceEntity;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BroadcastPopup extends BasePopup {
    private BroadcastAdapter adapter;

    /**
     * The false initializer runs after the base constructor returns, and initPopup then replaces
     * it with the saved value.
     */
    private boolean soundOn = false;
    private int deviceType;

    private TextView cancelView;
    private ListView broadcastList;
    private RelativeLayout bgLayout;
    private RelativeLayout turnOffLayout;
    private RelativeLayout turnOnLayout;
    private LinearLayout contentLayout;

    /**
     * Assigned after super(...) returns, so it is still null while the base constructor runs
     * bindViews and initData.
     */
    private MyDeviceEntity device;

    public BroadcastPopup(Context context, MyDeviceEntity device) {
        super(context, 1);
        this.device = device;
        // The base initPopup is private, so this call reaches the method below, not the base one.
        // It must follow the device assignment because it reads the device type.
        initPopup();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_broadcast_settings;
    }

    @Override
    protected void bindViews(View contentView) {
        cancelView = (TextView) contentView.findViewById(R.id.cancel);
        turnOffLayout = (RelativeLayout) contentView.findViewById(R.id.need_number_turn_off);
        turnOnLayout = (RelativeLayout) contentView.findViewById(R.id.need_number_turn_on);
        broadcastList = (ListView) contentView.findViewById(R.id.listView);
        bgLayout = (RelativeLayout) contentView.findViewById(R.id.bg);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.content);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A listener makes the layout clickable, so taps on the content are handled here instead
        // of passing to an enclosing view whose click dismisses.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The rows mirror the state: turnOn is visible while sound is on. Tapping it therefore
        // shows turnOff and flips the stored setting, and the turnOff row does the reverse.
        turnOnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffLayout.setVisibility(View.VISIBLE);
                turnOnLayout.setVisibility(View.GONE);
                toggleSound();
            }
        });

        turnOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOnLayout.setVisibility(View.VISIBLE);
                turnOffLayout.setVisibility(View.GONE);
                toggleSound();
            }
        });
    }

    @Override
    protected void initData() {

    }

    private void initPopup() {
        deviceType = device.getDevice_Type();
        soundOn = SoundPrefs.isSoundOpened(deviceType);
        turnOffLayout.setVisibility(soundOn ? View.GONE : View.VISIBLE);
        turnOnLayout.setVisibility(soundOn ? View.VISIBLE : View.GONE);

        setupBroadcastList(broadcastList);

        // Pairs with the register call in show, so the bus drops this popup once the window
        // closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                unregisterBus();
            }
        });
    }

    @Override
    protected int getAnimationStyle() {
        return 0;
    }

    private void toggleSound() {
        // Inverts the stored value rather than the local field, so the result follows SoundPrefs
        // even if it was changed elsewhere.
        soundOn = !SoundPrefs.isSoundOpened(deviceType);
        SoundPrefs.setSoundOpened(deviceType, soundOn);

        EventBus.getDefault().post(new Object(), "turn_sound");
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void show(int gravity, int offsetX, int offsetY) {
        // Registered before the window opens; the dismiss listener set in initPopup undoes it.
        EventBus.getDefault().register(this);
        super.show(gravity, offsetX, offsetY);
    }

    @Subscriber(tag = "sound_play_complete")
    public void updatePlaySound(Object obj){
    }

    /**
     * Builds entries for types 1, 20, 50 and 100 and marks the one equal to the saved broadcast
     * type; for example, a saved 50 selects the third entry. If the saved type is none of these,
     * no entry is selected. Titles for 20, 50 and 100 come from one format string filled with the
     * number.
     */
    private void setupBroadcastList(ListView listView) {
        int broadcastType = SoundPrefs.getBroadcastType(deviceType);

        List<BroadcastEntity> broadcasts = new ArrayList<>();

        BroadcastEntity defaultType = new BroadcastEntity();
        defaultType.title = context.getResources().getString(R.string.broadcast_type_1);
        defaultType.type = 1;
        defaultType.isSelected = broadcastType == defaultType.type;
        broadcasts.add(defaultType);

        BroadcastEntity type20 = new BroadcastEntity();
        type20.title = String.format(context.getResources().getString(R.string.format_broadcast), 20);
        type20.type = 20;
        type20.isSelected = broadcastType == type20.type;
        broadcasts.add(type20);

        BroadcastEntity type50 = new BroadcastEntity();
        type50.title = String.format(context.getResources().getString(R.string.format_broadcast), 50);
        type50.type = 50;
        type50.isSelected = broadcastType == type50.type;
        broadcasts.add(type50);

        BroadcastEntity type100 = new BroadcastEntity();
        type100.title = String.format(context.getResources().getString(R.string.format_broadcast), 100);
        type100.type = 100;
        type100.isSelected = broadcastType == type100.type;
        broadcasts.add(type100);

        adapter = new BroadcastAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's own list, which holds the objects added below, so
                // changing isSelected here changes what the adapter draws.
                BroadcastEntity broadcastType = adapter.getItems().get(position);

                // Tapping the current choice does nothing: no write, no redraw and no post.
                if (broadcastType.isSelected) {
                    return;
                }
                SoundPrefs.setBroadcastType(deviceType, broadcastType.type);

                // All flags are cleared before the tapped one is set, leaving exactly one selected
                // entry.
                clearSelection();
                broadcastType.isSelected = true;
                adapter.notifyDataSetChanged();

                EventBus.getDefault().post(new Object(), "turn_sound");
            }
        });

        // The items are added after the listener is set, but the listener reads them only at tap
        // time.
        adapter.getItems().addAll(broadcasts);
        adapter.notifyDataSetChanged();
    }

    private void clearSelection() {
        List<BroadcastEntity> types = adapter.getItems();
        for (int i = 0; i < types.size(); i++) {
            BroadcastEntity type = types.get(i);
            type.isSelected = false;
        }
    }
}
