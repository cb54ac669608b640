/*
 * Input-panel audio-call action; on click, when no network is available it shows a toast and
 * returns, and otherwise the click does nothing further.
 */
package com.netease.nim.uikit.business.session.actions;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;

public class VoicePhoneAction extends BaseAction {

    public VoicePhoneAction(){
        super(R.drawable.nim_message_plus_voice_selector, R.string.input_panel_audio_call);
    }

    @Override
    public void onClick(){
        if (!NetworkUtil.isNetAvailable(getActivity())) {
            ToastHelper.showToast(getActivity(), R.string.network_is_not_available);
            return;
        }
    }
}
