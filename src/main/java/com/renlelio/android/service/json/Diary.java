package com.renlelio.android.service.json;

public class Diary extends Message {
	public Diary() {
		super("health_diary");
	}
}
