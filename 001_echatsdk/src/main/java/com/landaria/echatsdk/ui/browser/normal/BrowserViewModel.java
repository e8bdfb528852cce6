/*
 * Holds observable browser screen state as LiveData: a status code, a last-update timestamp and
 * the page title, each starting with no value until something posts one.
 */
package com.landaria.echatsdk.ui.browser.normal;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class BrowserViewModel extends ViewModel {
    public MutableLiveData<Integer> status = new MutableLiveData<>();
    public MutableLiveData<Long> lastUpdateTime = new MutableLiveData<>();
    public MutableLiveData<String> title = new MutableLiveData<>();
}
