/*
 * Declares an interface whose a(...) overloads that take arguments return a_2 so calls can be
 * chained, along with many no-argument accessors. Of its four nested interfaces, a_3 takes an a_2,
 * b_2 hands one back from A(), and c_2 backs a().
 */
package com.liulishuo.filedownloader;

public interface a_2 {
	c_2 a();

	a_2 a(i value);

	a_2 a(String text);

	a_2 a(String text, boolean flag);

	boolean b();

	int c();

	boolean d();

	int e();

	String f();

	int g();

	int h();

	String i();

	boolean j();

	String k();

	String l();

	i m();

	int n();

	long o();

	int p();

	long q();

	byte r();

	boolean s();

	Throwable t();

	Object u();

	int v();

	int w();

	boolean x();

	boolean y();

	boolean z();

	interface d_2 {
		void a();

		void b();

		void c();
	}

	interface b_2 {
		a_2 A();

		x.a_2 B();

		boolean C();

		int D();

		void E();

		boolean F();

		void G();

		void H();

		void I();

		Object J();

		boolean K();

		boolean a(int value);
	}

	interface a_3 {
		void a(a_2 task);
	}

	interface c_2 {
		int a();
	}
}
