/*
 * Static screen-layout helpers: two ways to convert dp values to pixels from the display density,
 * and a factory for a weighted filler View meant for a LinearLayout.
 */
package com.ralnovik.akuma.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 画面操作のユーティリティ
 */
public class Render {

	// インスタンス生成をさせないようにprivateにする
	private Render(){
        // Throwing here makes construction fail even when the private constructor is reached by
        // reflection.
        throw new AssertionError();
    }

	/**
	 * dpをpxに変換する
	 * @param res リソース
	 * @param dp dpの値
	 * @return dpの値をpxに変換した値
	 */
	public static int dp2px(Resources res, float dp){
	    final float scale = res.getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
	    // 4.5 + 0.5 = 5.0, so 5, where plain truncation would give 4.
	    return (int) (dp * scale + 0.5f);
	}

	/**
	 * dpをpxに変換する<br />
	 * TypedValueクラスのメソッドを利用する
	 * @param res リソース
	 * @param dp dpの値
	 * @return dpの値をpxに変換した値
	 */
	public static float dp2px2(Resources res, float dp){
		// Returns the unrounded float, so the result can differ from dp2px by the fractional part.
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

	/**
	 * Viewのすき間をうめるためのViewを取得する<br />
	 * LinearLayoutで利用することをおもとしている(weightに1をセットしているので)
	 * @param context コンテクスト
	 * @return 隙間をうめるためのView
	 */
	public static View marginView(Context context) {
		View v = new View(context);
		// Weight 1 makes the view take a share of the leftover space in its LinearLayout parent,
		// pushing its siblings apart.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1f);
		v.setLayoutParams(layout);
		return v;
	}

}
