/*
 * Supplies search engine definitions and their icons. Three built-in engines are constructed in
 * code with ids "1" to "3" and URL templates that contain a {keyword} placeholder. loadEngines
 * instead reads a JSON list from a raw resource, keeps only the entries whose isValid returns
 * true, and wraps the outcome in a DTO. Engines with iconType 1 use drawables chosen by those ids;
 * other engines have their icon URL loaded with Glide.
 */
package com.alnedex.hmreader.app.biz.book.search.history.store;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索引擎信息提供类
 *
 */

public class SearchEngineProvider {

    /**
     * One Gson instance is shared by every parse.
     */
    private static final Gson gson = new Gson();



    /**
     * 根据某个搜索引擎实体，返回该引擎对应的图标资源
     */
    public static final int getIconResource(SearchEngine en) {
    	// Returns 0 when iconType is not 1 or the id is not "1", "2" or "3"; loadIcon treats 0 as
    	// no image.
    	int res=0;
    	if (en.iconType == 1) {
			String id=en.id;
            if(TextUtils.equals(id, "1")){
                res = R.drawable.ic_web_search;
            }else if(TextUtils.equals(id, "2")){
                res = R.drawable.search_engine_360;
            }else if(TextUtils.equals(id, "3")){
                res = R.drawable.search_engine_shenma;
            }
    	}
    	return res;
    }
    
    /**
     * 初始默认百度搜索
     */
    public static final SearchEngine baiduEngine(){
    	SearchEngine engine=new SearchEngine();
		engine.id="1";
		engine.name="百度搜索";
		engine.iconType=1;
		engine.icon="";
		engine.domain="https://m.baidu.com";
		engine.urlPattern="https://m.baidu.com/s?wd={keyword}";
		return engine;
    }
    
    /**
     * 初始化360搜索
     */
    public static final SearchEngine so360Engine(){
    	SearchEngine engine=new SearchEngine();
		engine.id="2";
		engine.name="360搜索";
		engine.iconType=1;
		engine.icon="";
		engine.domain="https://m.so.com";
		engine.urlPattern="https://m.so.com/s?q={keyword}";
		return engine;
    }
    
    /***
     * 初始化神马搜索
     */
    public static final SearchEngine shenmaEngine(){
    	SearchEngine engine=new SearchEngine();
		engine.id="3";
		engine.name="神马搜索";
		engine.iconType=1;
		engine.icon="";
		engine.domain="https://m.sm.cn";
		engine.urlPattern="https://m.sm.cn/s?q={keyword}";
		return engine;
    }
    
    /**
     * 返回默认的几条搜索引擎实体
     */
    public static List<SearchEngine> defaultEngines(){
    	// The order is fixed (Baidu, then 360, then Shenma), and a fresh list is built on each
    	// call.
    	List<SearchEngine> engines=new ArrayList<>();
    	engines.add(baiduEngine());
    	engines.add(so360Engine());
    	engines.add(shenmaEngine());
    	return engines;
    }
    
    /**
     * 载入搜索引擎数据
     */
    public static Observable<DTO<List<SearchEngine>>> loadEngines() {
    	// No subscribeOn is applied, so reading the resource and parsing run on whichever thread
    	// subscribes.
    	return Observable.create(new ObservableOnSubscribe<DTO<List<SearchEngine>>>() {
			@Override
			public void subscribe(ObservableEmitter<DTO<List<SearchEngine>>> emitter) throws Exception {
				List<SearchEngine> engines = null;
				try {
					// Read or parse failures, including the blank-input exception from
					// parseEngines, are handled here and leave engines null, which becomes the
					// error DTO below.
					String jsonString = FileUtils.readResSilent(HMApp.getApp(), R.raw.search_engine);
	                engines = parseEngines(jsonString);
	                if (ListUtils.isNotEmpty(engines)) {
	                    List<SearchEngine> validEngines = new ArrayList<>(engines.size());
	                    for (SearchEngine engine : engines) {
	                        if (engine.isValid()) {
	                            validEngines.add(engine);
	                        }
	                    }
	                    engines = validEngines;
	                }
				} catch (Throwable e) {
					ExceptionHandler.handle(e);
				}
				DTO<List<SearchEngine>> dto = new DTO<>();
				// A null list and a list in which every engine failed isValid both end as
				// errorType 3 with code "-9999"; any surviving engine gives errorType 0.
				if (ListUtils.isEmpty(engines)) {
					dto.data = null;
		            dto.errorType = 3;
		            dto.setBusiError("-9999", "读取数据失败");
				}else{
					dto.data = engines;
		            dto.errorType = 0;
				}				
				RxUtils.onNextAndComplete(emitter, dto);
			}		
		});
	}
    
    /**
     * 解析出JSON中包含的搜索引擎数据，并返回填充的实体数据，如果没有数据或解析失败则抛出异常
     */
    private static final List<SearchEngine> parseEngines(String jsonSource){
    	// Blank input throws, and loadEngines catches the exception and turns it into the error
    	// DTO.
    	if(StringUtils.isBlank(jsonSource)){
    		throw new RuntimeException("没有读取到数据");
    	}else{
    		Type type = new TypeToken<List<SearchEngine>>() {}.getType();
            List<SearchEngine> engines = gson.fromJson(jsonSource, type);
            return engines;
    	}
    }
    
    /**
     * 给Image控件填充搜索引擎的图标(包括网络图标，默认图标)
     */
    public static final void loadIcon(WeakReference<ImageView> weakRef, SearchEngine engine) {
        // Does nothing once the ImageView has been garbage-collected, because only a weak
        // reference to it is held.
        ImageView iv = weakRef.get();
        if (iv != null) {
            if (engine.iconType == 1) {
                int resId = SearchEngineProvider.getIconResource(engine);
                if (resId != 0) {
                    iv.setImageResource(resId);
                } else {
                    // Clears any earlier image, so a reused view does not keep showing another
                    // engine's icon.
                    iv.setImageDrawable(null);
                }
            } else {
                Context context = iv.getContext();
                Glide.with(context).load(engine.icon).into(iv);
            }
        }
    }
}
