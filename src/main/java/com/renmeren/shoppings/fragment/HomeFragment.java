/*
 * Builds the home screen: horizontal cinema and theater carousels, a vertical list of at most five
 * news items and a list of messages, each inside a RelativeLayout that gets its own loading
 * indicator and error prompt. Cinema, theater and news are fetched by async fetchers that receive
 * this fragment, and the public update and failure methods put results or retry prompts on screen
 * through runOnUiThread. Messages come from ParserHelper through a Parse FindCallback that fills
 * msgs, copies it into mensagens and sorts it via didEndProcessing and updateList. A background
 * thread polls noReturnedMessages to remove the message indicator and show prompts. Fetched
 * cinemas, plays and news live in shared lists in Constants.
 */
package com.renmeren.shoppings.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.HomeNewsAdapter;
import com.renmeren.shoppings.adapter.HomeTheaterAdapter;
import com.renmeren.shoppings.adapter.NewsMessageAdapter;
import com.renmeren.shoppings.adapter.PosterCinemaAdapter;
import com.renmeren.shoppings.api.CinemaAsyncTask;
import com.renmeren.shoppings.api.NewsJsonFetcher;
import com.renmeren.shoppings.api.TeatroAsyncTask;
import com.renmeren.shoppings.models.mensagens.Mensagem;
import com.renmeren.shoppings.parser.AnalyticsHelper;
import com.renmeren.shoppings.parser.ParserHelper;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {
	
	public static final String TAG = "HomeFragment";
	
	public static HomeFragment newInstance() {
		return new HomeFragment();
	}
	
	/**
	 * Assigned from the hosting activity in onCreateView.
	 */
	public FragmentManager fragmentManager;
	private ProgressBar mCinemaProgress;
	private RelativeLayout mCinemaRelative;
	private ProgressBar mNewsProgress;
	private RelativeLayout mNewsRelative;
	private ProgressBar mTeatroProgress;
	private RelativeLayout mTeatroRelative;
	private View view;
	/**
	 * Sorted list handed to the message adapter, rebuilt from msgs on every didEndProcessing.
	 */
	private List<Mensagem> mensagens = new ArrayList<>();
	/**
	 * Working list in fetch order with one entry per fetched ParseObject, whose entries are
	 * replaced in place as read flags and image downloads come in.
	 */
	private final List<Mensagem> msgs = new ArrayList<>();
	private ParseConfig mConfig;
	
	/* Message fetch state: -1 while pending, 0 on failure, 1 when processed */
	private volatile int noReturnedMessages = -1;
	public HomeFragment() { }
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * onCreateView runs before onResume, so mTracker is set by the time sendScreenName uses it
	 * here.
	 */
	@Override public void onResume() {
		super.onResume();
		sendScreenName();
	}

	private RecyclerView mCinemaRecycler;
	private RecyclerView mTeatroRecycler;

	private RecyclerView mMessageRecycler;
	private RelativeLayout mMessageRelative;
	private ProgressBar mMessageProgress;
	private RelativeLayout mRelativeCinema;
	private RelativeLayout mRelativeTeatro;
	private RecyclerView mNewsRecycler;
	private List<ParseObject> messages;

	private TextView mNovidadesText;
	private TextView mCinemaText;
	private TextView mTeatroText;

	/**
	 * Static, so it is shared by every instance; it is assigned at the end of onCreateView.
	 */
	private static Tracker mTracker;

	/**
	 * Reports the same screen name to both the analytics Tracker and AnalyticsHelper.
	 */
	private void sendScreenName() {
		Log.i("MainActivity", "Setting screen name: " + Constants.mainScreenActivity);
		mTracker.setScreenName(Constants.mainScreenActivity);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		AnalyticsHelper.getInstance().logScreen(Constants.mainScreenActivity, TAG);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		/* Inflate the layout for this fragment */
		view = inflater.inflate(R.layout.fragment_home, container, false);

		mCinemaRecycler = (RecyclerView) view.findViewById(R.id.imagegallery);
		mCinemaRecycler.setHasFixedSize(true);
		mTeatroRecycler = (RecyclerView) view.findViewById(R.id.imageTeatroGallery);
		mTeatroRecycler.setHasFixedSize(true);
		mNewsRecycler = (RecyclerView) view.findViewById(R.id.newsgallery);
		mNewsRecycler.setHasFixedSize(true);

		mCinemaRelative = (RelativeLayout) view.findViewById(R.id.homeCinemaRL);
		mTeatroRelative = (RelativeLayout) view.findViewById(R.id.homeTeatroRL);
		mNewsRelative = (RelativeLayout) view.findViewById(R.id.homeNewsRL);
		mMessageRelative = (RelativeLayout) view.findViewById(R.id.msg_relativelayout);

		mMessageRecycler = (RecyclerView) view.findViewById(R.id.msg_gallery);
		mMessageRecycler.setHasFixedSize(true);

    mRelativeCinema = (RelativeLayout) view.findViewById(R.id.relative_cinema);
    mRelativeTeatro = (RelativeLayout) view.findViewById(R.id.relative_teatro);
    // Both sections stay hidden unless the config callback below turns them on, so a config error
    // or a true flag keeps them gone.
    mRelativeCinema.setVisibility(View.GONE);
    mRelativeTeatro.setVisibility(View.GONE);

    /* Cinema and theater sections only show when the remote config has no pandemic flag */
    ParseConfig.getInBackground(new ConfigCallback() {
      @Override
      public void done(ParseConfig config, ParseException e) {
        if (e != null) {
          e.printStackTrace();
        } else if (config != null && !config.getBoolean("temPandemia")) {
		  mRelativeCinema.setVisibility(View.VISIBLE);
		  mRelativeTeatro.setVisibility(View.VISIBLE);
        }
      }
    });

		mCinemaRecycler.setBackgroundColor(Color.TRANSPARENT);
		mTeatroRecycler.setBackgroundColor(Color.TRANSPARENT);

		// Each layout manager takes the application context, so it holds no reference to the
		// activity.
		LinearLayoutManager mCinemaLayoutManager = new
				LinearLayoutManager(getActivity().getApplicationContext());
		mCinemaLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mCinemaLayoutManager.setSmoothScrollbarEnabled(true);

		LinearLayoutManager mTeatroLayoutManager = new
				LinearLayoutManager(getActivity().getApplicationContext());
		mTeatroLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mTeatroLayoutManager.setSmoothScrollbarEnabled(true);

		LinearLayoutManager mNewsLayoutManager = new
				LinearLayoutManager(getActivity().getApplicationContext());
		mNewsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mNewsLayoutManager.setSmoothScrollbarEnabled(true);

		mNewsRecycler.setHasFixedSize(true);
		mNewsRecycler.setNestedScrollingEnabled(false);

		{
			mMessageRecycler.setHasFixedSize(true);
			mMessageRecycler.setNestedScrollingEnabled(false);
		}

		mCinemaRecycler.setHasFixedSize(true);
		mCinemaRecycler.setNestedScrollingEnabled(false);

		mTeatroRecycler.setHasFixedSize(true);
		mTeatroRecycler.setNestedScrollingEnabled(false);

		mCinemaLayoutManager.setSmoothScrollbarEnabled(true);

		mCinemaText = (TextView) view.findViewById(R.id.cinemaText);
		mTeatroText = (TextView) view.findViewById(R.id.teatroText);
		mNovidadesText = (TextView) view.findViewById(R.id.novidadesText);

		mCinemaText.setTypeface(((MyApp) getActivity().getApplication()).klavika_bold_bold);
		mTeatroText.setTypeface(((MyApp) getActivity().getApplication()).klavika_bold_bold);
		mNovidadesText.setTypeface(((MyApp) getActivity().getApplication()).klavika_bold_bold);

		mCinemaRecycler.setLayoutManager(mCinemaLayoutManager);
		mTeatroRecycler.setLayoutManager(mTeatroLayoutManager);

		mCinemaText.setContentDescription("Seção Cinema");
		mTeatroText.setContentDescription("Seção Teatro");
		mNovidadesText.setContentDescription("Seção Novidades");

		fragmentManager = getActivity().getSupportFragmentManager();

		// Applied to the inner views, so a build without theater hides them whatever the remote
		// config says.
		if (!getResources().getBoolean(R.bool.has_theater)){
			view.findViewById(R.id.homeTeatroRL).setVisibility(View.GONE);
			view.findViewById(R.id.teatroText).setVisibility(View.GONE);
		}

		// Messages start loading before the connectivity check, so they load even offline and
		// report failure through their own callback and prompt.
		initMensagens(((MyApp) getActivity().getApplication()).getPH());

		mNewsRecycler.setLayoutManager(mNewsLayoutManager);

		/* Retry action for the connection error prompts */
		Runnable refresh = new Runnable(){
			@Override
			public void run() {
				// Reruns all three loaders, even if only one section failed.
				activateMovies();
				activateNews();
				activateTheater();
			}
		};

		// Offline, no fetch starts and each section shows a connection prompt placed in the
		// recycler's parent layout.
		if(((MyApp) getActivity().getApplication()).isOnline()){

			activateMovies();
			activateNews();
			activateTheater();
		}
		else {
			ReusableLayouts.errorPrompt((RelativeLayout) mNewsRecycler.getParent(),
					refresh, getActivity(), "connection");
			ReusableLayouts.errorPrompt((RelativeLayout) mTeatroRecycler.getParent(),
					refresh, getActivity(), "connection");
			ReusableLayouts.errorPrompt((RelativeLayout) mCinemaRecycler.getParent(),
					refresh, getActivity(), "connection");
		}

		MyApp application = ((MyApp)getActivity().getApplication());
		// Set after the loaders start; sendScreenName relies on it, and it runs only later, from
		// onResume or setUserVisibleHint.
		mTracker = application.getDefaultTracker();
		return view;
	}

	@Override public void onClick(View view) {
		view.getId();
	}

	/**
	 * Returns early when detached, since the loader and the task both need the activity.
	 */
	private void activateMovies() {
		if (null == getActivity()) {
			return;
		}

  	/* Show a loading indicator while the movies are fetched */
  	mCinemaProgress = ReusableLayouts.softLoading(mCinemaRelative,getContext(),false);
    // Clearing first means the isEmpty check below always passes, so every call starts a new fetch
    // instead of reusing cached movies.
    Constants.arrayListCinemas.clear();
		if (Constants.arrayListCinemas.isEmpty()) {

      new CinemaAsyncTask(getActivity(),this).execute();
		}
	}

	/**
	 * Posted to the UI thread; getActivity is checked again inside because the fragment can detach
	 * between the post and the run.
	 */
	public void updateMovieUi() {
		if (null == getActivity()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PosterCinemaAdapter movieAdapter;
				if (null != mCinemaRecycler && null != getActivity()) {
					movieAdapter = new PosterCinemaAdapter(getActivity().getApplicationContext(), Constants.arrayListCinemas);
					mCinemaRecycler.setAdapter(movieAdapter);
          ReusableLayouts.killSoftLoading(mCinemaRelative,mCinemaProgress);
          // An empty result is shown as a "no_movie" prompt whose retry starts a new fetch.
          if (Constants.arrayListCinemas.isEmpty()) {
              ReusableLayouts.errorPrompt(mCinemaRelative,new Runnable() {
                  @Override
                  public void run() {
                      activateMovies();
                  }
              },getActivity(),"no_movie");

          }

				}
			}
		});
	}

  /**
   * Same flow as updateMovieUi, but for the theater list, and it also uses the "no_movie" prompt
   * key.
   */
  public void updateTheaterUi() {
    if (null == getActivity()) {
      return;
    }
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        HomeTheaterAdapter teatroAdapter;
        if (null != mTeatroRecycler && null != getActivity()) {


          teatroAdapter = new HomeTheaterAdapter(getActivity().getApplicationContext(), Constants.arrayListTeatro);
          mTeatroRecycler.setAdapter(teatroAdapter);
          ReusableLayouts.killSoftLoading(mTeatroRelative,mTeatroProgress);
          if (Constants.arrayListTeatro.isEmpty()) {
            ReusableLayouts.errorPrompt(mTeatroRelative,new Runnable() {
              @Override
              public void run() {
                activateTheater();
              }
            },getActivity(),"no_movie");

          }

        }
      }
    });
  }

	/**
	 * Counts a screen view when a pager makes the fragment visible while it is already resumed;
	 * onResume covers the case of first display.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser && isResumed()) {
			sendScreenName();
		}
	}

	/**
	 * Removes the cinema loader and shows a "content" error prompt whose retry calls
	 * activateMovies.
	 */
	public void failedMovieUi() {
		if (null == getActivity()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
          ReusableLayouts.killSoftLoading(mCinemaRelative, mCinemaProgress);
				ReusableLayouts.errorPrompt(mCinemaRelative,new Runnable() {
					@Override
					public void run() {
						activateMovies();
					}
				},getActivity(),"content");
			}
		});
	}

  /**
   * Theater counterpart of failedMovieUi, retrying through activateTheater.
   */
  public void failedTheaterUi() {
    if (null == getActivity()) {
      return;
    }
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {


          ReusableLayouts.killSoftLoading(mTeatroRelative, mTeatroProgress);

        ReusableLayouts.errorPrompt(mTeatroRelative,new Runnable() {
          @Override
          public void run() {
            activateTheater();
          }
        },getActivity(),"content");
      }
    });
  }

	/**
	 * With no cached news, shows a loader and starts NewsJsonFetcher; once news are cached, a
	 * later call shows them and removes that loader.
	 */
	public void activateNews() {

		if (Constants.todasAsNovidades.isEmpty()) {
			/* Show a loading indicator while the news are fetched */
      mNewsProgress = ReusableLayouts.softLoading(mNewsRelative,getContext(),false);
			new NewsJsonFetcher(this,getContext());
		}
		else {
			if (null == getActivity()) {
				return;
			}

			/* Give us a maximum of five news */
			int listSize = 5;
			// Caps the list, for example 12 cached items show 5 and 3 cached items show all 3.
			if (Constants.todasAsNovidades.size() < 5) {
				listSize = Constants.todasAsNovidades.size();
			}

			/* Take the first news items */
			ArrayList news = new ArrayList<>(Constants.todasAsNovidades.subList(0,listSize));
      // The sublist is copied into a new ArrayList, so the adapter does not hold a view backed by
      // the shared list.
      HomeNewsAdapter mHomeNewsAdapter = new HomeNewsAdapter(getContext(),news);
			mNewsRecycler.setAdapter(mHomeNewsAdapter);

			/* Remove the loading indicator */
      ReusableLayouts.killSoftLoading(mNewsRelative,mNewsProgress);
		}
	}

  private HomeTheaterAdapter teatroAdapter;

  /**
   * Unlike activateMovies, reuses cached plays and fetches only when the shared list is empty.
   */
  private void activateTheater() {
    if (Constants.arrayListTeatro.isEmpty()) {
      /* Show a loading indicator while the plays are fetched */
      mTeatroProgress = ReusableLayouts.softLoading(mTeatroRelative,getContext(),false);
      new TeatroAsyncTask(getActivity(),this).execute();
    }
    else {
      if (null == getActivity()) {
        return;
      }

      teatroAdapter = new HomeTheaterAdapter(getActivity(),Constants.arrayListTeatro);
      mTeatroRecycler.setAdapter(teatroAdapter);
      /* Remove the loading indicator */
      ReusableLayouts.killSoftLoading(mTeatroRelative,mTeatroProgress);
    }
  }


	/*
	MESSAGE FETCHING ABILITIES
	 */
	private void initMensagens(final ParserHelper ph) {

    // The message loader has its own field, apart from the news loader that loads at the same
    // time. updateList and the waiting thread remove it through that field.
    mMessageProgress = ReusableLayouts.softLoading(mMessageRelative,getContext(),false);

		// Loads the read list before any callback below calls hasRead.
		ph.fetchReadList();

		FindCallback callback = new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				if (e == null) {
					// Each object is first added as a placeholder without data and marked unread,
					// so list positions follow fetch order.
					messages  = objects;
					msgs.clear();
					for (final ParseObject globalParseObjecttemp :messages) {
						msgs.add(new Mensagem(globalParseObjecttemp, null, false));

            // Entries without a fileType stay as placeholders and trigger no didEndProcessing of
            // their own.
            if (null == globalParseObjecttemp.getString("fileType")) {
              continue;
            }

						// Any type other than "text" triggers an image download whose callback
						// fills in the entry later.
						if (!(globalParseObjecttemp.getString("fileType")
								.equals("text"))) {
							ph.getFileDownload(globalParseObjecttemp.getObjectId(),
									"image",
									new GetDataCallback() {
										@Override
										public void done(byte[] data, ParseException e) {
											Boolean readFlagTemp = ph.hasRead(globalParseObjecttemp
													.getObjectId());
											List<String> objectids = new ArrayList<>();
											for (Mensagem temp : msgs) {
												objectids.add(temp.getObjectId());
											}

                      // Finds the entry by objectId; if two entries share an id, the first one is
                      // replaced.
                      int position = objectids.indexOf(globalParseObjecttemp.getObjectId());
											// A failed download keeps the message but without
											// image data.
											Mensagem mensagem = (e == null) ?
                          new Mensagem(globalParseObjecttemp, data, readFlagTemp) :
                          new Mensagem(globalParseObjecttemp, null, readFlagTemp);

                      msgs.set(position,mensagem);

											// Every finished download refreshes the shown list and
											// marks the state processed.
											didEndProcessing();
										}
									});
						} else {
							Boolean readFlagTemp = ph.hasRead(globalParseObjecttemp.getObjectId());
							// The last entry is the one just added in this iteration, since text
							// messages are handled inside the same loop pass.
							msgs.set(msgs.size() - 1, new Mensagem(globalParseObjecttemp, null, readFlagTemp));
							didEndProcessing();
						}
					}
					// Runs even when the query returns no objects, for example 0 results leave
					// msgs empty, set the state to 1 and let the waiting thread show
					// "no_messages".
					didEndProcessing();
				} else {

          // An invalid session with a logged-in user logs out and fetches again with this
          // callback. The state stays -1, so the waiting thread keeps waiting for that fetch.
          if (e.getCode() == ParseException.INVALID_SESSION_TOKEN && ParseUser.getCurrentUser() != null) {
						ParseUser.logOut();
						ph.getdMessageObjectsHome(this);
						return;
          }
			/* Cannot establish connection to Parse - dispatch error prompt */
					noReturnedMessages = 0;
				}
			}
		};

		// Resets the state to -1 first; otherwise the new waiting thread would see the old 0 or 1
		// and finish at once.
		final Runnable retry = new Runnable() {
			@Override
			public void run() {
				noReturnedMessages = -1;
				initMensagens(ph);
			}
		};


		// Captured now because getActivity may return null by the time the thread finishes
		// waiting.
		final Activity mActivity = getActivity();

		/* Wait in background until the callback has finished */
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls every 200 ms until the callback sets 0 on failure or 1 after processing.
				while (-1 == noReturnedMessages) {
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				}

				/* After thread has executed */
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

                  ReusableLayouts.killSoftLoading(mMessageRelative, mMessageProgress);

                  // 0 means the fetch failed, so a connection prompt with the retry is shown.
                  if (noReturnedMessages == 0) {
                    ReusableLayouts.errorPrompt(mMessageRelative, retry, mActivity, "connection");
                  }

                  // messages is assigned only on a successful fetch, so an empty successful result
                  // gets the "no_messages" prompt.
                  if (messages != null) {
                      if (messages.isEmpty()) {
                          ReusableLayouts.errorPrompt(mMessageRelative, retry, mActivity, "no_messages");
                      }
                  }
						}
				});
			}
		}).start();

    // Started after the waiting thread, which already polls for the state this callback will set.
    ph.getdMessageObjectsHome(callback);
	}

  /**
   * Copies the working list into the displayed one, then sorts and shows it; the state goes to 1
   * only after the list is on screen.
   */
  private void didEndProcessing() {
		mensagens.clear();
		mensagens.addAll(msgs);
		updateList();
		noReturnedMessages = 1;
	}

	/**
	 * Sorts mensagens in place and replaces the adapter each time, so every call redraws the whole
	 * list.
	 */
	public void updateList() {

		// Orders the list newest first. Messages without a date go last.
		Collections.sort(mensagens,new Comparator<Mensagem>() {
				@Override
				public int compare(Mensagem object1, Mensagem object2) {
					// With two dates, the later date comes first, for example a message from day 5
					// sorts ahead of one from day 2.
					if (object1.getPublishedDate() != null && object2.getPublishedDate() != null) {
						return object2.getPublishedDate().compareTo(object1.getPublishedDate());
					}
					// An undated message sorts after a dated one, and two undated messages compare
					// equal.
					if (object1.getPublishedDate() == null) {
						return (object2.getPublishedDate() == null) ? 0 : 1;
					}
					return -1;
				}
		});

		NewsMessageAdapter msgAdapter = new NewsMessageAdapter(getContext(), mensagens);
		mMessageRecycler.setAdapter(msgAdapter);

    // Removes the message loader once a list is shown; the waiting thread also removes it after
    // polling ends.
    ReusableLayouts.killSoftLoading(mMessageRelative,mMessageProgress);
	}


	/*
	///////////////////////////Callback methods////////////////////////////////////
	 */

	public void failNews() {
		// Removes the news loader and shows a "content" error prompt whose retry calls
		// activateNews.
		if (null == getActivity()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReusableLayouts.killSoftLoading(mNewsRelative, mNewsProgress);

				ReusableLayouts.errorPrompt(mNewsRelative,new Runnable() {
					@Override
					public void run() {
						activateNews();
					}
				},getActivity(),"content");
			}
		});
	}
}
