package com.renmeren.shoppings.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.models.cupom.Coupon;
import com.renmeren.shoppings.models.cupom.User;
import com.renmeren.shoppings.models.cupom.UserCoupon;
import com.renmeren.shoppings.util.CouponInterface;
import com.renmeren.shoppings.util.PasswordRecoveryInterface;
import com.renmeren.shoppings.util.UserInterface;
import com.renmeren.shoppings.util.Util;
import com.parse.FindCallback;
import com.parse.LocationCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.LinkedList;
import java.util.List;

/**
 * Singleton that caches the coupon and user-coupon lists fetched from Parse and wraps the login
 * and account calls. Cached lists are reused until expireData (or, for the user's list, logOut)
 * resets the downloaded flags.
 */
public class Kuporama {
	private User currentUser;
	private boolean allCouponsDownloaded=false, userCouponsDownloaded=false, flagUserCouponExpired;
	private static final int COUPON=1, USERCOUPON=2;
	private List<Coupon> couponList;
	private List<UserCoupon> userCouponList;
	private static String TAG="Kuporama";
	/**
	 * Created when the class loads. The constructor refuses any later construction once this field
	 * is set.
	 */
	private static volatile Kuporama instance= new Kuporama();

	private Kuporama() {
		if(instance != null) {
			throw new RuntimeException("Cannot create a new instance. Please use of Kuporama.getInstance() instead.");
		}
	}

	/**
	 * Answers from the cache when the full list is already downloaded. Otherwise it starts a
	 * fetch, and ci is called back asynchronously with the list or an error.
	 */
	public void getCupons(CouponInterface ci, Context context) {
		if(allCouponsDownloaded) {
			ci.obtainedAllCoupons(couponList);
		} else {
			initiateFetch(ci, context, COUPON);
		}
	}

	public void getUserCupons(CouponInterface ci, Context context) {
		if(userCouponsDownloaded) {
			ci.obtainedUserCoupons(userCouponList);
		} else {
			initiateFetch(ci, context, USERCOUPON);
		}
	}

	/**
	 * Encapsulates an instance of a Coupon class which it passes to its underlying Runnable.
	 * Use a subclass to design a task. Implement the Runnable to do whatever instance may need.
	 * @param couponObjectId
	 * @param runnable
	 * @param context
	 */
	public void withCouponDo(final String couponObjectId, final ObtainedCouponRunnable runnable, final Context context) {
		// The flag starts true and is cleared on a cached match. A coupon missing from the cache
		// (which holds only non-expired, moderated coupons) is then fetched by id directly. The
		// runnable runs once per matching entry.
		flagUserCouponExpired = true;
		if(allCouponsDownloaded) {
			for(Coupon cupom:couponList) {
				if(couponObjectId.equals(cupom.getObjectId())) {
					flagUserCouponExpired = false;
					runnable.setCoupon(cupom);
					runnable.run();
				}
			}
			if(flagUserCouponExpired) {
				ParseQuery<ParseObject> query = ParseQuery.getQuery("Cupom");
				query.setLimit(99999);
				query.whereEqualTo("objectId", couponObjectId);
				query.findInBackground(new FindCallback<ParseObject>() {

					@Override
					public void done(List<ParseObject> couponList, ParseException e) {
						// On a query error the runnable never runs and the caller gets no signal.
						if(e == null) {
							for(ParseObject p:couponList) {
								Coupon cupom = new Coupon(p);
								runnable.setCoupon(cupom);
								runnable.run();
							}
						}
					}
				});
			}
		} else {
			// Without a cache, the whole list is downloaded first and then searched. Nothing runs
			// if the id is not among the non-expired, moderated coupons.
			fetchCouponsWithRunnable(new Runnable() {

				@Override
				public void run() {
					for(Coupon cupom:couponList) {
						if(couponObjectId.equals(cupom.getObjectId())) {
							runnable.setCoupon(cupom);
							runnable.run();
						}
					}
				}
			}, context);

		}
	}

	/**
	 * Encapsulates an instance of a UserCoupon class which it passes to its underlying Runnable.
	 * Use a subclass to design a task. Implement the Runnable to do whatever instance may need.
	 * @param userCouponObjectId
	 * @param runnable
	 * @param context
	 */
	public void withUserCouponDo(final String userCouponObjectId, final ObtainedUserCouponRunnable runnable, final Context context) {
		// Unlike withCouponDo, there is no direct lookup by id, so an id missing from the user's
		// list runs nothing.
		if(userCouponsDownloaded) {
			for(UserCoupon cupom:userCouponList) {
				if(userCouponObjectId.equals(cupom.getObjectId())) {
					runnable.setUserCoupon(cupom);
					runnable.run();
				}
			}
		} else {
			fetchUserCouponsWithRunnable(new Runnable() {

				@Override
				public void run() {
					for(UserCoupon cupom:userCouponList) {
						if(userCouponObjectId.equals(cupom.getObjectId())) {
							runnable.setUserCoupon(cupom);
							runnable.run();
						}
					}
				}
			}, context);
		}
	}

	/**
	 * Both lists are always fetched, but only the one named by defaultType is reported to ci; the
	 * other only fills the cache. Any other value fetches both and reports neither.
	 */
	public void initiateFetch(CouponInterface ci, Context context, int defaultType) {
		fetchCoupons(context, ci, defaultType==COUPON);
		fetchUserCoupons(context, ci, defaultType==USERCOUPON);
	}

	private void fetchCoupons(Context context, final CouponInterface ci, final boolean doesReturn) {
		if(getInstance().isInternetAvailable(context)) {
			final FindCallback<ParseObject> couponsCallback = new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> list, ParseException e) {
					if(e==null) {
						// A new list is built and swapped in whole, so a list returned earlier is
						// never seen partly filled.
						final List<Coupon> couponList = new LinkedList<Coupon>();
						for (ParseObject temp : list) {
							final Coupon cupom = new Coupon(temp);
							couponList.add(cupom);
						}
						Kuporama.this.couponList = couponList;
						allCouponsDownloaded=true;
						if(doesReturn) ci.obtainedAllCoupons(couponList);
					} else {
						if(doesReturn) ci.errorColubris(e);
						Log.e(TAG+".fetchCoupons", e.getLocalizedMessage());
					}
				}
			};
			// Timeout for the location lookup. If no location arrives, geoPoint is null and the
			// query falls back to ordering by expiration.
			final long limit = 250;
			ParseGeoPoint.getCurrentLocationInBackground(limit, new LocationCallback() {

				@Override
				public void done(final ParseGeoPoint geoPoint, ParseException arg1) {
					new Thread(){
						@Override
						public void run() {
							final ParseQuery<ParseObject> query = ParseQuery.getQuery("Cupom");
							query.setLimit(99999);
							query.whereEqualTo("expired", false);
							query.whereEqualTo("moderated", true);
							// With a location, results come nearest first. Without one, they come
							// soonest-expiring first.
							if(geoPoint!=null) {
								query.whereNear("geopoint", geoPoint);
							} else {
								query.orderByAscending("expiration");
							}
							query.findInBackground(couponsCallback);
						};
					}.start();
				}
			});
		} else {
			// Toast needs a thread with a Looper, so this branch must be reached from such a
			// thread.
			Toast.makeText(context, "Verifique sua conexão com a internet.", Toast.LENGTH_LONG).show();
			if(doesReturn) ci.errorConnectionInternet();
		}		
	}
	
	/**
	 * Used to expire data offline and force online data to be fetched again. Use when minimum interval for updates has exceeded.
	 */
	public void expireData(boolean userCoupons, boolean allCoupons) {
		// The cached lists are cleared in place, so a caller still holding a list returned earlier
		// sees it empty.
		if(userCoupons) {
			userCouponsDownloaded = false;
			if(userCouponList!=null) userCouponList.clear();
		}
		if(allCoupons) {
			allCouponsDownloaded = false;
			if(couponList!=null) couponList.clear();
		}
	}

	/**
	 * Same query as fetchCoupons, but with no connectivity check. Errors are only logged, and the
	 * runnable never runs.
	 */
	private void fetchCouponsWithRunnable(final Runnable obtainedCouponRunnable, Context context) {
		final FindCallback<ParseObject> couponsCallback = new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if(e==null) {
					final List<Coupon> couponList = new LinkedList<Coupon>();
					for (ParseObject temp : list) {
						final Coupon cupom = new Coupon(temp);
						couponList.add(cupom);
					}
					Kuporama.this.couponList = couponList;
					allCouponsDownloaded=true;
					obtainedCouponRunnable.run();
				} else {
					Log.e(TAG+".fetchCoupon", e.getLocalizedMessage());
				}
			}
		};
		final long limit = 250;
		ParseGeoPoint.getCurrentLocationInBackground(limit, new LocationCallback() {

			@Override
			public void done(final ParseGeoPoint geoPoint, ParseException arg1) {
				new Thread(){
					@Override
					public void run() {
						final ParseQuery<ParseObject> query = ParseQuery.getQuery("Cupom");
						query.setLimit(99999);
						query.whereEqualTo("expired", false);
						query.whereEqualTo("moderated", true);
						if(geoPoint!=null) {
							query.whereNear("geopoint", geoPoint);
						} else {
							query.orderByAscending("expiration");
						}
						query.findInBackground(couponsCallback);
					};
				}.start();
			}
		});

	}

	private void fetchUserCoupons(final Context ctx, final CouponInterface ci, final boolean doesReturn) {
		if(getInstance().isInternetAvailable(ctx)) { 
			final FindCallback<ParseObject> userCouponCallback = new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> list, ParseException e) {
					if(e==null) {
						final List<UserCoupon> userCouponList = new LinkedList<UserCoupon>();
						for (ParseObject temp : list) {
							final UserCoupon cupom = new UserCoupon(temp);
							userCouponList.add(cupom);
						}
						Kuporama.this.userCouponList = userCouponList;
						userCouponsDownloaded=true;
						if(doesReturn) ci.obtainedUserCoupons(userCouponList);
					} else {
						if(doesReturn) ci.errorColubris(e);
						Log.e(TAG+"fetchUserCoupons", e.getLocalizedMessage());
					}
				}
			};
			new Thread(){
				@Override
				public void run() {
					if(!Util.checarConexao(ctx)){
						ParseQuery<ParseObject> query = ParseQuery.getQuery("CupomUser");
						query.setLimit(99999);
						// Only rows whose "user" equals the current Parse session user are
						// returned.
						query.whereEqualTo("user", ParseUser.getCurrentUser());
						query.findInBackground(userCouponCallback); 
				   	} else {
				   		ParseQuery<ParseObject> query = ParseQuery.getQuery("CupomUser");
						query.setLimit(99999);
						query.whereEqualTo("user", ParseUser.getCurrentUser());
						query.findInBackground(userCouponCallback); 
				   	}
			   }
			}.start();
		} else {
			Toast.makeText(ctx, "Verifique sua conexão com a internet.", Toast.LENGTH_LONG).show();
			if(doesReturn) ci.errorConnectionInternet();
		}
	}
	
	/**
	 * Like fetchUserCoupons without the connectivity check. Errors are only logged, and the
	 * runnable never runs.
	 */
	private void fetchUserCouponsWithRunnable(final Runnable obtainedUserCouponRunnable, final Context ctx) {
		final FindCallback<ParseObject> userCouponCallback = new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if(e==null) {
					final List<UserCoupon> userCouponList = new LinkedList<UserCoupon>();
					for (ParseObject temp : list) {
						final UserCoupon cupom = new UserCoupon(temp);
						userCouponList.add(cupom);
					}
					Kuporama.this.userCouponList = userCouponList;
					userCouponsDownloaded=true;
					obtainedUserCouponRunnable.run();
				} else {
					Log.e(TAG+"fetchUserCou", e.getLocalizedMessage());
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				if(!Util.checarConexao(ctx)){
					ParseQuery<ParseObject> query = ParseQuery.getQuery("CupomUser");
					query.setLimit(99999);
					query.whereEqualTo("user", ParseUser.getCurrentUser());
					query.findInBackground(userCouponCallback); 
			   	} else {
			   		ParseQuery<ParseObject> query = ParseQuery.getQuery("CupomUser");
					query.setLimit(99999);
					query.whereEqualTo("user", ParseUser.getCurrentUser());
					query.findInBackground(userCouponCallback); 
			   	}
		   }
		}.start();
		
	}
	
	/**
	 * Reloads the user coupon list and runs the runnable with the coupon matching the given id.
	 * @param id
	 * @param runnable to be executed only if the coupon is located in the new list. Otherwise, next should be executed right after in activities.
	 */
	public void runWithNewlyAddedCoupon(final String id, final ObtainedUserCouponRunnable runnable) {
		// Matches on getCupomId, not on the user-coupon object id, and the last match wins. A
		// runnable that already carries a userCoupon runs even when nothing matches.
		final FindCallback<ParseObject> callback = new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if(e==null) {
					final List<UserCoupon> userCouponList = new LinkedList<UserCoupon>();
					for (ParseObject temp : list) {
						final UserCoupon cupom = new UserCoupon(temp);
						userCouponList.add(cupom);
						if(cupom.getCupomId().equals(id)) runnable.userCoupon = cupom;
					}
					Kuporama.this.userCouponList = userCouponList;
					userCouponsDownloaded=true;
					if(runnable.userCoupon!=null)runnable.run();
				} else {
					Log.e(TAG+"runWithNewlyAddedCoupon", e.getLocalizedMessage());
				}
			}
		};

		final ParseQuery<ParseObject> query = ParseQuery.getQuery("CupomUser");
		query.setLimit(99999);
		query.whereEqualTo("user", ParseUser.getCurrentUser());
		query.findInBackground(callback);
	}
	
	/**
	 * Returns the Kuporama User of the current device, offline and fast.
	 * @return
	 */
	public User getUser() {
		return currentUser;
	}
	
	/**
	 * Builds currentUser from the Parse session on first use. A user without an email counts as
	 * logged in only when Constants.usuario has one, which then replaces currentUser.
	 */
	public boolean isLoggedIn() {
		if(ParseUser.getCurrentUser() != null) {
			if(currentUser==null) currentUser=new User(ParseUser.getCurrentUser());
			if(currentUser.getEmail()!=null) {
				return true;
			} else {
				if(Constants.usuario!=null && Constants.usuario.getEmail()!=null) {
					currentUser=new User(Constants.usuario);
					return true;
				} else	return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Logs out of the current session for whatever user is logged in and clears the user coupon list.
	 */
	public void logOut() {
		ParseUser.logOut();
		currentUser=null;
		Constants.usuario = null;
		Constants.userColubris = false;
		userCouponsDownloaded = false;
		if(userCouponList!=null) userCouponList.clear();
	}
	
	/**
	 * Logs in a user with Kuporama.
	 * @param mail
	 * @param password
	 * @param userInterface which handles the foundUser or error call 
	 */
	public void logInUser(final String mail, final String password, final UserInterface userInterface) {
		// An exception takes precedence. A null user without an exception is reported as
		// noneFound.
		ParseUser.logInInBackground(mail, password, new LogInCallback() {
				  public void done(ParseUser user, ParseException exception) {
					if(exception!=null) {
						userInterface.logInError(exception);
					} else if(user==null) {
						userInterface.noneFound();
					} else {
						final User u = new User(user);
						currentUser=u;
						userInterface.foundUser(u);
					}
				  }
		});
	}

	/**
	 * On a query error neither runnable runs.
	 */
	public void verifyIfExists(String mail, final Runnable noneDetected, final Runnable userExists) {
		final ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.whereEqualTo("email", mail);
		query.findInBackground(new FindCallback<ParseUser>() {
			
			@Override
			public void done(List<ParseUser> list, ParseException e) {
				if(e==null) {
					if(list.isEmpty()) {
						noneDetected.run();
					} else {
						userExists.run();
					}
				}
			}
		});
	}

	/**
	 * Checks that the email exists before requesting the reset, using the blocking Parse call
	 * inside the find callback. Query errors are reported through mailError.
	 */
	public void sendRecoveryMail(final String mail, final PasswordRecoveryInterface requestingObject) {
		final ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.whereEqualTo("email", mail);
		query.findInBackground(new FindCallback<ParseUser>() {

			@Override
			public void done(List<ParseUser> userList, ParseException exception) {
				if(exception==null) {
					if(userList.isEmpty()) {
						requestingObject.mailDoesNotExist();
					} else {
						try {
							ParseUser.requestPasswordReset(mail);
							requestingObject.mailSent();
						} catch (ParseException e) {
							requestingObject.mailError(e);
						}
					}
				} else {
					requestingObject.mailError(exception);
				}
			}
		});
	}

	public interface EditAccountInterface {
		public void success();
		public void error(Exception e);
	}
	
	/**
	 * Saves the given data to the current Parse user and refreshes the local user. The <code>update</code> parameter has none of its data changed.
	 * @param update
	 * @param editAccountInterface
	 */
	public void updateCurrentUser(User update, final EditAccountInterface editAccountInterface) {
		// The email also becomes the username. Null fields are left unchanged, except name and
		// gender, which are always written.
		if(update.getEmail()!=null) {
			ParseUser.getCurrentUser().put("email", update.getEmail());
			ParseUser.getCurrentUser().setUsername(update.getEmail());
		}
		if(update.getPhone()!=null) ParseUser.getCurrentUser().put("phone", update.getPhone());
		if(update.getCPF()!=null) ParseUser.getCurrentUser().put("cpf_cnpj", update.getCPF());
		if(update.getBirthday()!=null) ParseUser.getCurrentUser().put("birthday", update.getBirthday());
		if(update.getPassword()!=null) ParseUser.getCurrentUser().put("password", update.getPassword());
		if(update.getInterests()!=null) {
			List<String> array = new LinkedList<String>();
			for (String string : update.getInterests()) {
				array.add(string);
			}
			ParseUser.getCurrentUser().put("categories", array);
		}
		ParseUser.getCurrentUser().put("name", update.getName());
		ParseUser.getCurrentUser().put("gender", update.getGender());
		if(update.getInterests()!=null) ParseUser.getCurrentUser().put("categories", update.getInterests());
		
		// currentUser is rebuilt only after a successful save. On error, the ParseUser still holds
		// the unsaved puts.
		ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
			
			@Override
			public void done(ParseException e) {
				if(e==null) {
					currentUser = new User(ParseUser.getCurrentUser());
					editAccountInterface.success();
				} else {
					editAccountInterface.error(e);
				}
			}
		});
	}

	/**
	 * Subclass and override run(). setCoupon is always called just before run, so coupon holds the
	 * match.
	 */
	public static class ObtainedCouponRunnable implements Runnable {
		protected Coupon coupon;
		public void setCoupon(Coupon coupon) {
			this.coupon = coupon;
		}
		@Override
		public void run() {
			// To be overridden by a subclass with new implementation of run()
		}
	}

	public static class ObtainedUserCouponRunnable implements Runnable {
		protected UserCoupon userCoupon;
		public void setUserCoupon(UserCoupon userCoupon) {
			this.userCoupon = userCoupon;
		}
		@Override
		public void run() {
			// To be overridden by a subclass with new implementation of run()
		}
	}

	/**
	 * Double-checked locking on a volatile field. Because the instance is set at class load, the
	 * synchronized branch is reached only if it were null.
	 */
	public static Kuporama getInstance() {
		  if(instance==null) {
		     synchronized(Kuporama.class) {
		         if(instance==null)
			         instance=new Kuporama();
		     	}
		}
		return instance;
	}

	/**
	 * Makes sure that there is only one instance at a time.
	 */
	protected Kuporama readResolve() {
		return getInstance();
	}
	
	/**
	 * Checks for internet access.
	 * @param context
	 * @return
	 */
	public boolean isInternetAvailable(Context context) { 
	    // Every caller runs on the main thread, where Android refuses network access, so this
	    // checks for an active network only, with no HTTP probe.
	    return isNetworkAvailable(context); 
	} 
	/**
	 * Checks to make sure that network is available over connectivity network call.
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		 ConnectivityManager connM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 // Only checks that an active network exists, not that it reaches the internet.
		 return connM.getActiveNetworkInfo() != null;
	}
}
