/*
 * Fragment base that inflates its layout, calls initViews, and keeps a title across recreation
 * under the fragment_title key. restoreFromBundle runs once per view creation: in onViewCreated
 * when a view exists, or in onCreateView when getLayoutId gives no layout, because the framework
 * calls onViewCreated only for a non-null view.
 */
package cn.quavatro.core.app.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import statesave.StatefulComponent;

public abstract class BaseFragment extends Fragment
		implements StatefulComponent{


	public String title;

	public String getTitle() {
		// Falls back to the class name when no title is set.
		return TextUtils.isEmpty(title)? this.getClass().getName():title;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(savedInstanceState!=null){
			title=savedInstanceState.getString("fragment_title",null);
		}
		View view=createContentView(inflater, container);
		// initViews also runs with a null view, so implementations must accept one.
		initViews(view);
		if(view==null){
			restoreFromBundle(savedInstanceState);
		}
		return view;
	}

	public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container){
		int id=this.getLayoutId();
		View content=id>0?inflater.inflate(id,container,false):null;
		return content;
	}

	@LayoutRes
	public abstract int getLayoutId();

	public abstract void initViews(View view);

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState, this.toString());

		outState.putString("fragment_title",this.title);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		restoreFromBundle(savedInstanceState);
	}

}
