/*
 * Builds the home screen. It inflates a layout, sets four VideoViews to play bundled raw videos in
 * a loop, hides the badge, sets the title text and wires four tiles to launch other activities.
 * Three tiles read the "userInfo" preferences for a stored "uid". When it is empty they open
 * A0_SigninActivity; otherwise each opens its own target. The mail tile opens MailBoxActivity with
 * no such check. All wiring happens in onCreateView, which keeps the inflated view in rootView and
 * returns it.
 */
package com.ZENVONOR.EncryptJIAMI.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.JALBERO.EPLMUtiles;
import com.JALBERO.MailBoxManager.MailBoxActivity;
import com.JALBERO.tree_view.EPLMMainActivity;
import com.ZENVONOR.EncryptJIAMI.R;
import com.ZENVONOR.EncryptJIAMI.activity.A0_SigninActivity;
import com.insthub.BeeFramework.activity.WebViewActivity;

public class HomeFragment extends Fragment {

    private View rootView;

    private LinearLayout mailboxLayout;
    private LinearLayout knowledgeLayout;
    private LinearLayout pdmLayout;
    private LinearLayout pmLayout;

    private ImageView badgeImage;
    private TextView titleText;

    public static boolean videoReady = false;

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fragment 创建
     */
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the container's layout params are not applied here;
        // the framework attaches the returned view after onCreateView returns.
        rootView = inflater.inflate(R.layout.home_fragment, null);
        // One try wraps all four videos, so an exception in any block skips the videos after it.
        // The tile wiring below sits outside this try and still runs.
        try {//这是第一个图片座的视频播放
            final VideoView videoView1 = rootView.findViewById(R.id.videoView1);
            final String videoPath1 = Uri.parse("android.resource://" + HomeFragment.this.getActivity().getPackageName() + "/" + R.raw.video1).toString();
            videoView1.setVideoPath(videoPath1);
            // Calling start() before the player is prepared only records that playback is wanted.
            // onPrepared below starts it again and turns looping on.
            videoView1.start();
            videoView1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Once setLooping(true) succeeds, MediaPlayer does not report completion, so
                    // the completion listener below only matters if looping never took effect. In
                    // that case it reloads the same path and restarts.
                    try {
                        mp.start();  //视频如果准备好了就播放
                        mp.setLooping(true);
                    } catch (Exception e) {

                    }
                }
            });
            videoView1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        videoView1.setVideoPath(videoPath1);
                        videoView1.start();
                    } catch (Exception e) {

                    }
                }
            });

            // Same pattern as the first video. The four blocks differ only in view id and raw
            // resource, so a change to one has to be repeated in the others.
            final VideoView videoView2 = rootView.findViewById(R.id.videoView2);
            final String videoPath2 = Uri.parse("android.resource://" + HomeFragment.this.getActivity().getPackageName() + "/" + R.raw.video2).toString();
            videoView2.setVideoPath(videoPath2);
            videoView2.start();
            videoView2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        mp.start();  //视频如果准备好了就播放
                        mp.setLooping(true);
                    } catch (Exception e) {

                    }
                }
            });
            videoView2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        videoView2.setVideoPath(videoPath2);
                        videoView2.start();
                    } catch (Exception e) {

                    }
                }
            });

            //第三张壁纸

            final VideoView videoView3 = rootView.findViewById(R.id.videoView3);
            // Third video, built the same way from R.raw.video3.
            final String videoPath3 = Uri.parse("android.resource://" + HomeFragment.this.getActivity().getPackageName() + "/" + R.raw.video3).toString();
            videoView3.setVideoPath(videoPath3);
            videoView3.start();
            videoView3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        mp.start();  //视频如果准备好了就播放
                        mp.setLooping(true);
                    } catch (Exception e) {

                    }
                }
            });
            videoView3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        videoView3.setVideoPath(videoPath3);
                        videoView3.start();
                    } catch (Exception e) {

                    }
                }
            });

            //第四张壁纸
            final VideoView videoView4 = rootView.findViewById(R.id.videoView4);
            // Fourth video, built the same way from R.raw.video4.
            final String videoPath4 = Uri.parse("android.resource://" + HomeFragment.this.getActivity().getPackageName() + "/" + R.raw.video4).toString();
            videoView4.setVideoPath(videoPath4);
            videoView4.start();
            videoView4.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        mp.start();  //视频如果准备好了就播放
                        mp.setLooping(true);
                    } catch (Exception e) {

                    }
                }
            });
            videoView4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        videoView4.setVideoPath(videoPath4);
                        videoView4.start();
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception ex) {

        }

        // The badge is hidden on every creation; nothing in this class shows it again.
        badgeImage = rootView.findViewById(R.id.badgeImage);
        badgeImage.setVisibility(View.GONE);
        titleText = rootView.findViewById(R.id.title);
        Resources resource = getResources();
        titleText.setText(resource.getString(R.string.common_home));
        pmLayout = rootView.findViewById(R.id.pmLayout);
        pmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are read at click time rather than when the view is created, so a
                // sign-in finished after the screen was built is seen on the next tap. The ""
                // default means a missing key and an empty stored uid both count as signed out.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String uid = sharedPreferences.getString("uid", "");
                if (uid.equals("")) {
                    Intent intent = new Intent(getActivity(), A0_SigninActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), EPLMMainActivity.class);
                    // The "type" extra is the only difference between this tile and the pdm tile;
                    // both open EPLMMainActivity.
                    intent.putExtra("type", "pm");
                    startActivity(intent);
                }
                // The transition override follows startActivity in both branches, so the sign-in
                // screen uses the same animation.
                getActivity().overridePendingTransition(R.anim.activity_in_from_left,
                        R.anim.activity_out_to_right);
            }
        });
        pdmLayout = rootView.findViewById(R.id.pdmLayout);
        pdmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sign-in check as the pm tile, but it passes "pdm" as the type.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String uid = sharedPreferences.getString("uid", "");
                if (uid.equals("")) {
                    Intent intent = new Intent(getActivity(), A0_SigninActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), EPLMMainActivity.class);
                    intent.putExtra("type", "pdm");
                    startActivity(intent);
                }
                getActivity().overridePendingTransition(R.anim.activity_in_from_left,
                        R.anim.activity_out_to_right);
            }
        });

        mailboxLayout = rootView.findViewById(R.id.mailLayout);
        mailboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the other tiles, this one does not check uid and does not override the
                // transition. It also passes the "pdm" type.
                Intent intent = new Intent(getActivity(), MailBoxActivity.class);
                intent.putExtra("type", "pdm");
                startActivity(intent);
            }
        });


        knowledgeLayout = rootView.findViewById(R.id.kbLayout);
        knowledgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in check is the same as on the other tiles. The signed-in branch builds
                // a web login link instead of opening a native screen.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String uid = sharedPreferences.getString("uid", "");
                if (uid.equals("")) {
                    Intent intent = new Intent(getActivity(), A0_SigninActivity.class);
                    startActivity(intent);
                } else {
                    // The username is URL-encoded before it goes into the query.
                    String username = sharedPreferences.getString("username", "");
                    String unionid = sharedPreferences.getString("unionid", "");
                    // The password is chosen by autoLogon. When it is true, the saved "psd" is
                    // used; when it is false or missing, the stored unionid is used. For example,
                    // with autoLogon false and unionid "abc", "abc" goes to EPLMUtiles.md5Hex.
                    boolean isRememberPsd = sharedPreferences.getBoolean("autoLogon", false);
                    String password = "";
                    if (isRememberPsd) {
                        password = sharedPreferences.getString("psd", "");
                    } else {
                        password = unionid;
                    }
                    // Only md5Hex's return value is put into the query, never the raw password or
                    // unionid.
                    String url = "http://ecm.portal.example:8080/Login.aspx?LoginName=" + Uri.encode(username) + "&LoginPassword=" + EPLMUtiles.md5Hex(password);
                    // The knowledge page address is appended as the value of the eplm parameter
                    // after the login query.
                    String eplm = url + "&eplm=http://ecm.portal.example:8080/Components/EDP_KnowledgeManager/EPLM_Knowledge_File.aspx?phone=android";
                    // The finished link and a fixed title are handed over as the "weburl" and
                    // "webtitle" extras.
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("weburl", eplm);
                    intent.putExtra("webtitle", "知识库");
                    startActivity(intent);
                }
                // As on the other signed-in tiles, the transition is applied after either branch
                // starts its activity.
                getActivity().overridePendingTransition(R.anim.activity_in_from_left,
                        R.anim.activity_out_to_right);
            }
        });

        // Fields assigned above keep references into this view for as long as the fragment
        // instance lives.
        return rootView;
    }
}
