/*
 * Dialog shown after a VIP purchase succeeds. It describes the bought period and any gift taken
 * from the order's vip item. All content is filled in the constructor, and tapping anywhere on the
 * root layout dismisses it.
 */
package com.alnedex.hmreader.app.biz.user.vip.ui;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialog2;
import com.alnedex.hmreader.app.biz.user.domain.OpenVIPOrder;

public class OpenVipSuccessDialog extends BaseDialog2 {

    public OpenVipSuccessDialog(Activity context, OpenVIPOrder openVIPOrder) {
        super(context, R.style.dialog);
        fillDialogContent(context, openVIPOrder);
    }

    private void fillDialogContent(Activity context, OpenVIPOrder openVIPOrder) {
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.open_vip_success_dialog);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The tap-to-dismiss listener is set before this check, so with a null order or item the
        // dialog can still be closed and shows the layout's default text.
        if (openVIPOrder == null || openVIPOrder.vip == null) {
            Logging.e("rmiller", "open vip order is null or open vip order item is null");
            return;
        }

        TextView unitTipsView = (TextView) findViewById(R.id.unit_tips_tv);
        // A unit of 0 selects the day wording and any other unit the month wording. The cycle is
        // formatted into the string, and Html.fromHtml renders its markup; for example, unit 0
        // with cycle 30 fills the day tips with 30.
        if (openVIPOrder.vip.unit == 0) {
            unitTipsView.setText(Html.fromHtml(context.getString(R.string.open_vip_success_day_tips, openVIPOrder.vip.cycle)));
        } else {
            unitTipsView.setText(Html.fromHtml(context.getString(R.string.open_vip_success_month_tips, openVIPOrder.vip.cycle)));
        }

        View dottedLine = findViewById(R.id.dotted_line);
        LinearLayout giftAmountLayout = (LinearLayout)findViewById(R.id.gift_amount_layout);
        TextView giftAmountView = (TextView) findViewById(R.id.gift_amount_tv);
        // The gift row and dotted separator appear only for a positive giftAmount. giftType 1, 2
        // and 4 select the currency, coupon or VIP label; any other type keeps the unit text from
        // the layout.
        if (openVIPOrder.vip.giftAmount > 0) {
            dottedLine.setVisibility(View.VISIBLE);
            giftAmountLayout.setVisibility(View.VISIBLE);
            giftAmountView.setText(String.valueOf(openVIPOrder.vip.giftAmount));

            TextView giftAmountUnitView = (TextView) findViewById(R.id.gift_amount_unit_tv);
            if (openVIPOrder.vip.giftType == 1) {
                giftAmountUnitView.setText(R.string.pay_currency_name);
            } else if (openVIPOrder.vip.giftType == 2) {
                giftAmountUnitView.setText(R.string.coupon);
            } else if (openVIPOrder.vip.giftType == 4) {
                giftAmountUnitView.setText(R.string.gift_vip);
            }
        } else {
            dottedLine.setVisibility(View.GONE);
            giftAmountLayout.setVisibility(View.GONE);
        }
    }
}
