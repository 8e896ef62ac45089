package com.calririx.posta.app;

/**
 * One step of a route: its instructions and the distance and duration texts as the directions
 * service gives them.
 */
public class Route {
	private String instructions;
	private String duration;
	private String distance;

	public String getInstructions() {
		return instructions;
	}
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
}
