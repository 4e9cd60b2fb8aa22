/*
 * Activity that hosts the Unity player and forwards lifecycle, configuration, focus, memory and
 * input events to it. Lifecycle hooks and activity results are also passed to the SDKInterface
 * singleton. The long run of public methods at the end are thin wrappers, each forwarding its
 * arguments unchanged to a same-purpose SDKInterface method. A static application context is
 * captured in onCreate for code that has no activity reference.
 */
package com.syvitia.android.dragonbrawlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.syvitia.android.dragonbrawlers.utils.SDKInterface;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class UnityPlayerActivity extends Activity {
	/**
	 * Created in onCreate; every other lifecycle and input method dereferences it, so they all
	 * assume onCreate has run.
	 */
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The "unity" extra is passed through the overridable hook and written back into the
		// intent, so anything that later reads the extra sees the hook's result.
		String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
		getIntent().putExtra("unity", cmdLine);
		// SDKInterface gets the activity before the Unity player exists.
		SDKInterface.getInstance().onCreate(this);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		appContext = getApplicationContext();
	}
	@Override
	protected void onNewIntent(Intent intent) {
	    // Replace the stored intent so later getIntent() calls see the newest one
	    setIntent(intent);
		// Because setIntent ran first, the next onResume hands this new intent to SDKInterface
		// through getIntent.
		SDKInterface.getInstance().onNewIntent(intent);
	}
	@Override
	protected void onDestroy ()
	{
		// The player is torn down before the activity's own destruction, and SDKInterface is told
		// last.
		mUnityPlayer.destroy();
		super.onDestroy();
		SDKInterface.getInstance().onDestroy(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		SDKInterface.getInstance().onResume(getIntent());
	}
	
	@Override 
	protected void onStart()
	{
		super.onStart();
		mUnityPlayer.start();
	}
	
	@Override 
	protected void onStop()
	{
		super.onStop();
		mUnityPlayer.stop();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the running-critical trim level is forwarded as low memory; other levels reach only
		// the superclass.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
			mUnityPlayer.lowMemory();
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent (KeyEvent event)
	{
		// Multiple-repeat key events go straight to the player; the rest take normal dispatch,
		// which still ends in the injecting onKeyDown and onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);

		return super.dispatchKeyEvent (event);
	}
	@Override 
	public boolean onKeyUp (int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	@Override 
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// The superclass is never called, so default key handling, such as back finishing the
		// activity, does not happen here; the player's return value decides whether the event
		// counts as handled.
		return mUnityPlayer.injectEvent(event);
	}
	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	@Override
	public boolean onGenericMotionEvent (MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	/**
	 * Static and set on each onCreate, so getContext returns null until an instance of this
	 * activity has been created.
	 */
	private static Context appContext;
	public static Context getContext()
	{
		return appContext;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKInterface.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returns the command line unchanged; subclasses override it to alter the arguments before the
	 * player is built.
	 */
	protected String updateUnityCommandLineArguments(String cmdLine)
	{
		return cmdLine;
	}
	public void ExceptionLog(String title, String log)
	{
		SDKInterface.getInstance().ExceptionLog(title, log);
	}
	public void EventLog(String key, String s1, String s2, String s3, String s4, String s5, String s6)
	{
		SDKInterface.getInstance().EventLog(key, s1, s2, s3, s4, s5, s6);
	}
	public boolean CheckAndroidOBBFull(){
		return SDKInterface.getInstance().CheckAndroidOBBFull();
	}
	public byte[] LoadFile(String filePath){
		return SDKInterface.getInstance().LoadFile(filePath);
	}
	public String GetPlatformParam1(){
		return SDKInterface.getInstance().GetPlatformParam1();
	}
	public String GetPlatformParam2(){
		return SDKInterface.getInstance().GetPlatformParam2();
	}
	public String GetPlatformParam3(){
		return SDKInterface.getInstance().GetPlatformParam3();
	}
	public int GetPlatform(){
		return SDKInterface.getInstance().GetPlatform();
	}
	public String GetDeviceName(){
		return SDKInterface.getInstance().GetDeviceName();
	}
	public String GetDeviceID(){
		return SDKInterface.getInstance().GetDeviceID();
	}
	public String GetSystemVersion(){
		return SDKInterface.getInstance().GetSystemVersion();
	}
	public String GetSystemLanguage(){
		return SDKInterface.getInstance().GetSystemLanguage();
	}
	public void CopyToClipboard(String code){
		SDKInterface.getInstance().CopyToClipboard(code);
	}
	public void JumpToAppStore(String url){
		// SDKInterface takes a second argument that this wrapper always fills with an empty
		// string.
		SDKInterface.getInstance().JumpToAppStore(url, "");
	}
	public void InitSDK(String appId, boolean debugMode){
		SDKInterface.getInstance().InitSDK(appId, debugMode);
	}
	public void InitVersion(boolean lite, boolean isTest){
		SDKInterface.getInstance().InitVersion(lite, isTest);
	}
	public void UnInitSDK(){
		SDKInterface.getInstance().UnInitSDK();
	}
	public void SDKLoadConfig(){
		SDKInterface.getInstance().LoadConfig();
	}
	public void SDKChangeLanguage(String language){
		SDKInterface.getInstance().ChangeLanguage(language);
	}
	public void SDKLogin(){
		SDKInterface.getInstance().Login();
	}
	public void SDKRequestAgreementSigningStatus() {
		SDKInterface.getInstance().RequestAgreementSigningStatus();
	}
	public void SDKSignAgreementSigning() {
		SDKInterface.getInstance().SignAgreementSigning();
	}
	public String SDKGetAgreementURL(int type) {
		return SDKInterface.getInstance().GetAgreementURL(type);
	}
	/**
	 * Private, unlike the surrounding wrappers, so it can be called only from inside this class.
	 */
	private void SDKRequestServiceURL() {
		SDKInterface.getInstance().RequestServiceURL();
	}
	public void SDKTranslateText(String text, String toLanguage, String callBack) {
		SDKInterface.getInstance().TranslateText(text, toLanguage, callBack);
	}
	public void SDKGetComplianceState() {
		SDKInterface.getInstance().GetComplianceState();
	}
	public void SDKRealNameVerification() {
		SDKInterface.getInstance().RealNameVerification();
	}
	public void SDKLoginWithType(int type){
		SDKInterface.getInstance().SDKLoginWithType(type);
	}
	public void SDKConfirmLoginWithType(int type,boolean confirmLogin){
		SDKInterface.getInstance().SDKConfirmLoginWithType(type,confirmLogin);
	}
	public void SDKBindWithType(int type){
		SDKInterface.getInstance().SDKBindWithType(type);
	}
	public void SDKConfirmBindWithType(int type,boolean confirmBind){
		SDKInterface.getInstance().SDKConfirmBindWithType(type,confirmBind);
	}
	public void SDKPay(String itemId){
		SDKInterface.getInstance().Pay(itemId);
	}
	public String SDKGetProductItems(){
		return SDKInterface.getInstance().GetProductItems();
	}
	/**
	 * The delay is a long and reaches CreateNotification as given, with no unit conversion here.
	 */
	public void CreateNotification(int ID, long delayTime, String title, String content){
		SDKInterface.getInstance().CreateNotification(ID, delayTime, title, content);
	}
	public void CancelNotification(int ID){
		SDKInterface.getInstance().CancelNotification(ID);
	}
	public void CancelAllNotification(){
		SDKInterface.getInstance().CancelAllNotification();
	}
	/**
	 * The same map instance is handed to SDKInterface, so changes the caller makes to it
	 * afterwards are visible there.
	 */
	public void TrackEvent(String event, HashMap<String, Object> values){
		SDKInterface.getInstance().TrackEvent(event, values);
	}
	public void ShareText(String title, String text){
		SDKInterface.getInstance().ShareText(title,text);
	}
}
