package com.lanreza.eletube;

final class WelcomeStartTask implements Runnable{
	final WelcomeActivity welcomeActivity;
	
	WelcomeStartTask(WelcomeActivity welcomeActivity){
		this.welcomeActivity = welcomeActivity;
	}
	
	@Override
	public final void run() {
		// Wraps startMain as a Runnable so it can run later.
		WelcomeActivity.startMain(welcomeActivity);
	}
}
