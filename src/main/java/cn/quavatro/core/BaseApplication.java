/*
 * Application base that sets itself as the static instance in onCreate and hands startup, teardown
 * and memory trimming to a CoreInitializer built with this app as its callback. It creates an
 * image loader and a list cache on first use and drops both in onTrimMemory, so the next getter
 * call builds new ones. It also exposes the tracked top activity to callers that need a context.
 * Subclasses supply the loader, the client config and the command registrations.
 */
package cn.quavatro.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import cn.quavatro.bean.BaseBean;
import cn.quavatro.core.component.web.ui.CustomWebActivity;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import cache2.DirectoryStore;
import cache2.LruSerializableCache;
import app.command.UrlCommandDispatcher;
import app.core.ObjectStore;
import app.imageloader.ImageLoader;
import app.platform.StorageDirs;
import app.type.BeanTypeMapper;
import app.type.CellTypeMapper;
import cache.SerializableCache;
import functional.Lookup;
import network.ApiClient;

import java.util.List;

public abstract class BaseApplication extends Application
		implements cn.quavatro.core.CoreInitializer.InitCallback{

	/**
	 * Null until onCreate runs.
	 */
	public static BaseApplication instance;

	public static BaseApplication getInstance(){
		return BaseApplication.instance;
	}

	/**
	 * @see CoreInitializer#init(Application)
	 */
	public void initCore(){
		getCoreInitializer().init(this);
	}

	public Activity getCurrentActivity(){
		return this.getCoreInitializer().getLifecycleTracker().getTopActivity();
	}

	public Context getContextOrApp(){
		Context ctx=getCurrentActivity();
		// Falls back to the application context when the tracker reports no top activity.
		return  ctx==null?getApplicationContext():ctx;
	}

	public FragmentActivity getCurrentFragmentActivity(){
		Activity ctx=getCurrentActivity();
		return (ctx!=null&&ctx instanceof FragmentActivity)?(FragmentActivity) ctx:null;
	}

	public CoreInitializer getCoreInitializer() {
		return coreInitializer;
	}

	/**
	 * Built during field initialization with this app as InitCallback, so it exists before
	 * onCreate calls onAppCreate.
	 */
	public final CoreInitializer coreInitializer = new CoreInitializer(this);

	public SerializableCache listCache;

	public SerializableCache getListCache() {
		// Locking on this app means only one cache is created even when callers race; onTrimMemory
		// resets the field, so the next call builds a new cache.
		synchronized (this){
			SerializableCache cache=listCache;
			if(cache==null){
				cache=createListCache();
				listCache=cache;
			}
			return cache;
		}
	}

	public long getDataCount() {
		return new DirectoryStore(ObjectStore.getByType(StorageDirs.class).getCacheDir(getApplicationContext())).size();
	}

	public ImageLoader storage;

	/**
	 * 创建图片加载器
	 */
	public abstract ImageLoader createStorage();

	/**
	 * @return 图片加载器，按需创建
	 */
	public ImageLoader getStorage() {
		if(storage==null){
			storage=createStorage();
		}
		return storage;
	}

	/**
	 * @return the config of {@link network.ApiClient}
	 */
	public abstract ApiClient.ClientConfig createConfig();

	/**
	 * 注册命令
	 * @param actions
	 */
	public abstract void registerActions(List<UrlCommandDispatcher.UrlCommand> actions);

	/**
	 * 注册自定义实体对象，格式：类型+类
	 * @param types
	 */
	public void registerBeanTypes(List<Lookup<Integer, Class<? extends BaseBean>>> types){
		// The default registration adds only BeanTypeMapper, so an override that still needs it
		// must call super.
		types.add(new BeanTypeMapper());
	}

	/**
	 * 注册自定义 cell 对象，格式：类型+类
	 * @param cells
	 */
	public void registerCells(List<Lookup<Integer, Class<? extends ItemCell>>> cells){
		cells.add(new CellTypeMapper());
	}

	public boolean isDebug(){
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance is set before onAppCreate because onAppCreate reads
		// BaseApplication.getInstance().isDebug().
		BaseApplication.instance =this;
		getCoreInitializer().onAppCreate(this);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		if(storage!=null){
			storage.release();
			storage=null;
		}

		if(listCache!=null){
			listCache.clear();
			listCache=null;
		}

		// The loader and the cache are dropped at every trim level, while CoreInitializer.onTrim
		// releases the core singletons only from level 20 up.
		getCoreInitializer().onTrim(this,level);
	}

	public boolean openWebIfNeeded(Context ctx, String url, boolean isUrl) {
		if(isUrl){
			CustomWebActivity.start(ctx,url);
		}
		return isUrl;
	}

	public boolean isOwnHost(String host) {
		// Matches the exact host name or a subdomain of it; a URL (host.server is one, and so is
		// what WebView.loadUrl passes) is matched by its host.
		String server=System.getProperty("host.server", "webapp.example");
		if(server.contains("://")) server=Uri.parse(server).getHost();
		if(host!=null && host.contains("://")) host=Uri.parse(host).getHost();
		// Example: with server webapp.example, the hosts m.webapp.example and WEBAPP.example
		// match, but notwebapp.example does not, because a suffix match needs the leading dot.
		return host!=null && server!=null && (host.equalsIgnoreCase(server) || host.toLowerCase().endsWith("." + server.toLowerCase()));
	}

	public void refreshList(){
		getListCache().setEnabled(true);
	}


	/** 返回推送渠道 id */
	public String getPushChannelId(String brand){
		return "mipush_" + getPackageName() + "_default";
	}


	public SerializableCache createListCache() {
		return new LruSerializableCache(10,new DirectoryStore(null));
	}
}
