package cn.com.elrotor.cs4android;

public class cs4apad extends cs4android {

}
