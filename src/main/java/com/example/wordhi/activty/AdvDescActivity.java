/*
 * Shows one adventure's detail screen: its cover, text fields and the footprint to start or resume
 * from, and opens the reader from a button. The Adventure comes from the intent's "ADV" extra.
 * initData loads the footprints, then the user's reading progress, and fills readToBiz.readTo, a
 * shared object that the reader and footprint screens opened here can use. The button's label
 * doubles as state: it reads loading until progress is known, then start or continue, and
 * setHiClick acts on that text. A network hook reruns initData when connectivity returns.
 */
package com.example.wordhi.activty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wordhi.MyActivity;
import com.example.wordhi.MyTextView;
import com.example.wordhi.R;
import com.example.wordhi.bean.Adventure;
import com.example.wordhi.bean.Footprint;
import com.example.wordhi.bean.Plot;
import com.example.wordhi.bean.ReadTo;
import com.example.wordhi.broadcast.NetworkReceiver;
import com.example.wordhi.dao.biz.AdvBiz;
import com.example.wordhi.dao.biz.FootBiz;
import com.example.wordhi.dao.biz.ReadToBiz;
import com.example.wordhi.dao.biz.UserService;
import com.example.wordhi.tools.AsynTaskHandle;
import com.example.wordhi.tools.BitmapUtil;
import com.example.wordhi.tools.ImageUtil;
import com.example.wordhi.tools.OnShowImage;
import com.example.wordhi.tools.PromptBoxUtil;
import com.example.wordhi.tools.SoundPoolUtil;
import com.example.wordhi.tools.ThrowableHandle;
import com.example.wordhi.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdvDescActivity extends MyActivity {
    /**
     * Static reference to the live screen, cleared in onDestroy only if it still points here.
     */
    public static AdvDescActivity instance;
    private TextView tvBack;
    private TextView tvHi;
    private LinearLayout llBack;

    private Adventure adv;
    private TextView tvAdvName;
    private TextView tvOriginalAuthor;
    private TextView tvSentiment;
    private TextView tvFootCount;
    private TextView tvAllFoot;
    private View rlTilteBar;
    private TextView tvMaskLayer;
    private ImageView ivCoverImg;
    private MyTextView tvAdvDesc;
    private int mScreenHeight;
    private int mScreenWidth;
    private LinearLayout llContent;
    private TextView tvFootTitle;

    private ReadToBiz readToBiz;
    private AdvBiz advBiz;
    private FootBiz footBiz;

    public AdvDescActivity() {
        super(R.layout.activity_adv_desc);
    }

    @Override
    protected void initParam() {
        Bundle bundle = this.getIntent().getExtras();
        WindowManager wm = getWindowManager();
        // Screen size is read before setContentView, which is why it lives in initParam; it sizes
        // the cover, mask and content padding.
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        adv = (Adventure) bundle.getSerializable("ADV");
        readToBiz = ReadToBiz.getInstance();
        advBiz = new AdvBiz();
        footBiz = new FootBiz();
        instance = this;
    }

    @Override
    protected void initView() {
        tvFootTitle = (TextView) findViewById(R.id.tv_foot_title);
        llBack = (LinearLayout) findViewById(R.id.ll_back_aad);
        tvBack = (TextView) findViewById(R.id.tv_back_aad);
        tvHi = (TextView) findViewById(R.id.tv_hi_aad);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        rlTilteBar = findViewById(R.id.rl_tilte);
        ivCoverImg = (ImageView) findViewById(R.id.iv_cover);
        tvMaskLayer = (TextView) findViewById(R.id.tv_gradient);
        tvAdvName = (TextView) findViewById(R.id.tv_adv_name_aad);
        tvOriginalAuthor = (TextView) findViewById(R.id.tv_original_author);
        tvSentiment = (TextView) findViewById(R.id.tv_sentiment);
        tvFootCount = (TextView) findViewById(R.id.tv_footprint_count);
        tvAllFoot = (TextView) findViewById(R.id.tv_show_all);
        tvAdvDesc = (MyTextView) findViewById(R.id.tv_adv_desc_aad);

    }

    @Override
    protected void initWidget() {

        setClickListener(llBack, tvBack, tvHi);
        tvBack.setTypeface(mIconfont);
        tvHi.setText(R.string.loading);
        // Top padding of half the screen height starts the text below the upper half of the cover.
        llContent.setPadding(17, mScreenHeight / 2, 17, 0);
        tvAdvName.setText(adv.name);
        tvOriginalAuthor.setText(adv.originalAuthor);
        tvSentiment.setText(adv.subscribeCount + "");
        tvAdvDesc.setText(adv.abstracts);
        // mutate keeps the alpha change from reaching other views that share the same background
        // drawable.
        rlTilteBar.getBackground().mutate().setAlpha(180);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mScreenHeight);
        ivCoverImg.setLayoutParams(mParams);
        tvMaskLayer.getBackground().mutate().setAlpha(229);
        RelativeLayout.LayoutParams mParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mScreenHeight);
        tvMaskLayer.setLayoutParams(mParams2);

    }

    /**
     * Decides from the button's current text; while it still reads loading, neither branch matches
     * and the tap does nothing. Both start and continue play a sound and open ReadActivity with
     * request code 10, which onActivityResult checks.
     */
    private void setHiClick(View view) {
        String tv = ((TextView) view).getText().toString();
        String startHi = getResources().getString(R.string.start_hi);
        String continueHi = getResources().getString(R.string.continue_hi);
        if (tv.equals(startHi)) {
            SoundPoolUtil.getInstance().tip();
        } else if (tv.equals(continueHi)) {
            SoundPoolUtil.getInstance().continueHi();
        }
        if (tv.equals(startHi) || tv.equals(continueHi)) {
            Intent intent = new Intent(this, ReadActivity.class);
            startActivityForResult(intent, 10);
        }
    }

    @Override
    protected void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back_aad:
                finish();
                break;
            case R.id.tv_hi_aad:
                setHiClick(view);
                break;
        }
    }

    @Override
    protected void initData() {
        // A missing adventure or negative netId is reported to ThrowableHandle and nothing is
        // loaded.
        if (adv == null || adv.netId < 0) {
            ThrowableHandle.handle(mThis, "AdvDescActivity adv==null||adv.netId<0");
            return;
        }

        mProgressDialog.meShow();

        // The progress dialog stays up through the footprint request and is dismissed in
        // getReadPro's callbacks, or in noData here.
        getAdvFoots();
        setBGImage();

        // The hook goes into both the static slot and the field, so MyActivity.onDestroy can tell
        // whether it still owns the static slot.
        NetworkReceiver.connection = connection = new NetworkReceiver.IConnection() {
            @Override
            public void havaNetwork() {
                initData();
            }

            @Override
            public void notNetwork() {
                ToastUtil.show(R.string.no_network_retry);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 11 from a screen opened with request 10 refreshes the footprint title. A
        // plot rate of zero or more switches the button to continue.
        if (requestCode == 10 && resultCode == 11) {
            setFootTitle();
            if (readToBiz.readTo.plot.rate >= 0)
                tvHi.setText(R.string.continue_hi);
        }
    }

    private void setFootTitle() {
        String foot = getResources().getString(R.string.footprint);
        // Localized footprint label, then the footprint index, a full-width colon and the
        // footprint name.
        String title = foot + readToBiz.readTo.foot.index + "\uff1a" + readToBiz.readTo.foot.name;
        tvFootTitle.setText(title);
    }

    /**
     * The "show all" listener is attached only after the start point has been chosen, so taps
     * before that do nothing.
     */
    private void setAllFootClick() {
        tvAllFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdvDescActivity.this, AdvFootprintsActivity.class);
                startActivityForResult(intent, 10);
            }
        });
    }

    private void getAdvFoots() {
        footBiz.getList(new AsynTaskHandle<Footprint>(mThis) {
                            @Override
                            public void noData() {
                                mProgressDialog.meDismiss();
                                ToastUtil.show(R.string.adv_no_data);
                            }

                            @Override
                            public void handle(List<Footprint> foots) {
                                // On success the count is shown and the list is stored on the
                                // adventure, then reading progress is fetched to pick the start
                                // footprint.
                                tvFootCount.setText(foots.size() + "");
                                adv.foots = foots;
                                getReadPro(foots);
                            }

                            @Override
                            public void timeoutException() {
                                PromptBoxUtil.showTitleDialog(mThis, R.string.netword_timeout, R.string.retry,
                                        new PromptBoxUtil.IOnOkListener() {
                                            @Override
                                            public void handle() {
                                                // Retry repeats only the footprint request; the
                                                // cover loading is not restarted.
                                                getAdvFoots();
                                            }
                                        });
                            }
                        }
                , this, adv.netId, 2);
    }

    /**
     * Picks where to resume. It keeps the user's progress records for this adventure and sorts
     * them by ReadTo's natural order, then takes the first one. Its footprint, matched by netId,
     * and a copy of its plot go into readToBiz.readTo. With no records, or when isHavaReadTo
     * rejects the result, it falls back to the first footprint.
     */
    private void getReadPro(final List<Footprint> foots) {
        UserService.getUserService().getReadPro(new AsynTaskHandle<ReadTo>(mThis) {
            @Override
            public void noData() {
                getFirstFoot(foots);
                mProgressDialog.meDismiss();
            }

            @Override
            public void handle(List<ReadTo> reads) {
                mProgressDialog.meDismiss();
                adv.reads = new ArrayList<ReadTo>();
                for (ReadTo read : reads
                        ) {
                    if (read.adv.netId == adv.netId) {
                        adv.reads.add(read);
                    }
                }

                if (adv.reads.size() < 1) {
                    getFirstFoot(foots);
                } else {
                    Collections.sort(adv.reads);
                    readToBiz.readTo = new ReadTo();
                    readToBiz.readTo.adv = adv;
                    int readToFootId = adv.reads.get(0).foot.netId;
                    for (Footprint ft : foots
                            ) {
                        if (readToFootId == ft.netId) {
                            readToBiz.readTo.foot = ft;
                            break;
                        }
                    }
                    // The plot is copied through the Plot constructor instead of sharing the
                    // record's instance.
                    readToBiz.readTo.plot = new Plot(adv.reads.get(0).plot);


                    if (!readToBiz.isHavaReadTo(readToBiz.readTo)) {
                        getFirstFoot(foots);
                        return;

                    }
                    setFootTitle();
                    tvHi.setText(R.string.continue_hi);
                    setAllFootClick();
                }
            }

            @Override
            public void timeoutException() {
                PromptBoxUtil.showTitleDialog(mThis, R.string.netword_timeout, R.string.retry,
                        new PromptBoxUtil.IOnOkListener() {
                            @Override
                            public void handle() {
                                getReadPro(foots);
                            }
                        });
            }
        }, this, 2);
    }

    /**
     * Start from the beginning: the first footprint in the list and its firstPlotId; foots must
     * hold at least one entry.
     */
    private void getFirstFoot(List<Footprint> foots) {
        readToBiz.readTo = new ReadTo();
        readToBiz.readTo.foot = foots.get(0);
        final int plotId = readToBiz.readTo.foot.firstPlotId;
        readToBiz.readTo.adv = adv;
        readToBiz.readTo.plot = new Plot(plotId);
        setFootTitle();
        tvHi.setText(R.string.start_hi);
        setAllFootClick();
    }


    /**
     * A saved full-size cover is shown at once. Otherwise a blurred small image and the full image
     * are requested together, and the full one is saved for next time.
     */
    private void setBGImage() {
        final Bitmap bitmap = advBiz.getOriginalImg(adv.imgName);
        if (bitmap != null) {
            setCover(bitmap);
        } else {
            advBiz.getSmallImg(mThis, adv, new OnShowImage() {
                @Override
                public void showImage(Bitmap result) {
                    // 原图先到时不再用模糊的小图盖住它
                    if (ivCoverImg.getDrawable() == null) {
                        ivCoverImg.setImageBitmap(ImageUtil.blurFilter(result, 4, 4, 1));
                    }
                }
            });

            advBiz.getOriginalImg(mThis, adv, mScreenWidth, new OnShowImage() {
                @Override
                public void showImage(Bitmap result) {
                    setCover(result);
                    advBiz.saveOriginalImg(result, adv.imgName);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Scales the cover to the screen width. The mask is at least one screen tall, and the image
     * keeps its scaled height: a 900-pixel-high cover on a 1280-pixel screen gets a 1280 mask over
     * a 900 image.
     */
    private void setCover(Bitmap b) {
        b = BitmapUtil.getScaleBitmap(b, mScreenWidth);
        int height = b.getHeight();
        height = height < mScreenHeight ? mScreenHeight : height;
        tvMaskLayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        ivCoverImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, b.getHeight()));
        ivCoverImg.setImageBitmap(b);
    }
}
