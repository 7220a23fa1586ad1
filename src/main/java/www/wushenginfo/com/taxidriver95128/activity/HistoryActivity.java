/*
 * Shows the signed-in driver's past orders as a paged list with pull-to-refresh and load-more,
 * fetched through NetWorks.getHistoryOrderListPost for the user's phone number. Each response is
 * converted to CallOrderCalss rows that either build the adapter or clear and append to its list.
 * A queued Handler message carrying the response's sub-count then ends the pending gesture and
 * sets the list's result size. totalOrder and curPage are shared by both paths, with curPage
 * recomputed from the row count in pages of ten. A SOAP thread started by handler message 4 fills
 * the same state, and lifecycle callbacks report this activity's status to the application under
 * its hashCode.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

import rx.Observer;

import www.wushenginfo.com.taxidriver95128.DataProcess.JsonData;
import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.AutoListView;
import www.wushenginfo.com.taxidriver95128.Views.RunProgressDialog;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.network.NetWorks;
import www.wushenginfo.com.taxidriver95128.network.bean.HistoryListBean;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.ConvertUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderCalss;
import www.wushenginfo.com.taxidriver95128.utils.Entity.HistoryOrderInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;
import www.wushenginfo.com.taxidriver95128.utils.WebUtils.WebService_Soap;

public class HistoryActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener, OnClickListener
{
	private final String TAG = "HistoryActivity";
	private TextView TV_refresh;
	private AutoListView lstv;
	private MyAdapter mAdapter;
	/**
	 * Total order count reported by the server; the handler compares it with the adapter's row
	 * count to decide the result size.
	 */
	private int totalOrder;
	/**
	 * Next page to request, starting at 1 and recomputed after every response as rows / 10 + 1.
	 */
	private int curPage = 1;
	private UserInfo mUserInfo;
	private RunProgressDialog progressDialog;
	private Context mContext;
	private mApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		application = (mApplication) getApplication();
		// Keyed by this instance's hashCode; onResume, onPause and onDestroy overwrite the same
		// entry.
		application.setApplicationStatus(this.hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
		mContext = HistoryActivity.this;
		mUserInfo = application.getUserInfo();

		// Both preferences are applied before setContentView, because a theme set after inflation
		// does not restyle views already created.
		if (mUserInfo.getLightOn())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mUserInfo.getNightMode())
			setTheme(R.style.NightTheme);
		else
			setTheme(R.style.DayTheme);
		setContentView(R.layout.activity_history);
		this.findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) this.findViewById(R.id.title_name)).setText("历史订单");
		this.findViewById(R.id.title_more).setVisibility(View.GONE);

		lstv = (AutoListView) this.findViewById(R.id.His_list);
		// The empty view is the same TextView as TV_refresh, so an empty list shows a target the
		// user can tap to retry.
		lstv.setEmptyView(this.findViewById(R.id.emptyText));
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);

		TV_refresh = (TextView) this.findViewById(R.id.emptyText);
		TV_refresh.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startProgressDialog("正在加载历史订单...");
				// When the empty view is visible the list has no rows, so curPage is 1 here,
				// either initially or from 0 / 10 + 1.
				getHistoryOrder("1", curPage, false);
			}
		});

		InitData();

		lstv.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int index, long arg3)
			{
				Intent detailIntent = new Intent(HistoryActivity.this, OrderDetailActivity.class);
				// Position is reduced by one so position 1 reads element 0, matching one leading
				// row AutoListView places before the orders.
				detailIntent.putExtra("DATA", (Serializable) mAdapter.orderList.get(index - 1));
				startActivity(detailIntent);
			}
		});

		Log.i(TAG, "OnCreate");
	}

	private void InitData()
	{
		startProgressDialog("正在加载历史订单...");
		getHistoryOrder("1", curPage, false);
	}

	/**
	 * Every caller passes "1" as type; is_load picks whether the load-more or the refresh gesture
	 * is completed, and page is sent as a string.
	 */
	private void getHistoryOrder(final String type, final int page, final boolean is_load)
	{
		NetWorks.getHistoryOrderListPost(type, "" + page, mUserInfo.getPhone(), new Observer<HistoryListBean>()
		{
			@Override
			public void onCompleted()
			{
				stopProgressDialog();
			}

			@Override
			public void onError(Throwable throwable)
			{
				stopProgressDialog();
				Toast.makeText(mContext, throwable.toString(), Toast.LENGTH_LONG).show();
				// The pending gesture is closed on failure too, otherwise the list would stay in
				// its refreshing or loading state.
				if (is_load)
					lstv.onLoadComplete();
				else
					lstv.onRefreshComplete();
			}

			@Override
			public void onNext(HistoryListBean bean)
			{
				Log.i(TAG,bean.toString());
				// The message is only queued here, so handleMessage sees the adapter as this
				// method leaves it; what 0 ends a refresh, 1 ends a load.
				Message msg = handler.obtainMessage();
				if (!is_load)
					msg.what = 0;
				else
					msg.what = 1;
				// The handler unboxes msg.obj with an int cast, so the sub-count must be boxed as
				// an Integer.
				msg.obj = Integer.valueOf(bean.getSubCount());
				handler.sendMessage(msg);

				List<CallOrderCalss> list = new ArrayList<>();
				for (int i = 0; i < bean.getOrderlist().size(); i++)
				{
					CallOrderCalss order = ConvertUtils.orderBeanToClass(bean.getOrderlist().get(i));
					list.add(order);
				}
				// The first response wraps this new list in the adapter; later responses mutate
				// the adapter's own list in place and notify it.
				if (mAdapter == null)
				{
					mAdapter = new MyAdapter(HistoryActivity.this, list);
					lstv.setAdapter(mAdapter);
				}
				else
				{
					// A sub-type of "0" replaces the shown rows; any other value appends the page
					// after them.
					if (bean.getSubType().equals("0"))
						mAdapter.orderList.clear();
					mAdapter.orderList.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
				totalOrder = Integer.valueOf(bean.getAllCount());
				// For example, 10 rows give page 2 and 25 rows give page 3, so the next load asks
				// for the page after the last full one.
				curPage = mAdapter.orderList.size() / 10 + 1;
			}
		});
	}

	private void AddHistOrderData(CallOrderCalss order)
	{
		mAdapter.orderList.add(order);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_back:
				finish();
				break;
			default:
				break;
		}
	}


	/**
	 * Created in a field initializer without a Looper argument, so it binds to the looper of the
	 * thread constructing the activity.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Unboxed before the switch, so a message whose obj is not an Integer fails here
			// regardless of its what code.
			int result = (int) msg.obj;
			switch (msg.what)
			{
				case 0:
				{
					lstv.onRefreshComplete();
					break;
				}
				case 1:
				{
					lstv.onLoadComplete();
					break;
				}
				// Starts the SOAP fetch with type 0, which clears the rows on success, using the
				// current curPage.
				case 4:
				{
					startProgressDialog("正在加载历史订单...");
					HistoryOrder_thread historyOrder_thread = new HistoryOrder_thread(application.getWebServiceSoap(),
							mContext, 0, new String[]{"1","" + curPage,mUserInfo.getPhone()});
					historyOrder_thread.start();
					break;
				}
				default:
					break;
			}

			// With total 23 and 23 rows shown, nothing remains and the size is forced to 1; with
			// 20 rows, 3 remain and the server's sub-count is passed on.
			if (totalOrder - mAdapter.orderList.size() < 10)
			{
				if (totalOrder - mAdapter.orderList.size() == 0)
					lstv.setResultSize(1);
				else
					lstv.setResultSize(result);
			}
			else
			{
				lstv.setResultSize(result);
			}

			// Requires the adapter to exist by the time a message is dispatched, since it is
			// dereferenced unconditionally.
			mAdapter.notifyDataSetChanged();

		}

	};

	/**
	 * Caches one row's five TextViews in the view's tag so findViewById runs only when a row is
	 * first inflated.
	 */
	public final class ViewHolder
	{
		public TextView historyID;
		public TextView historyTime;
		public TextView historyAddress;
		public TextView historyEndAddr;
		public TextView historyStatus;
	}

	private class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		/**
		 * Owned jointly with the activity, which clears and appends to this list directly before
		 * calling notifyDataSetChanged.
		 */
		private List<CallOrderCalss> orderList;

		public MyAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		public MyAdapter(Context context, List<CallOrderCalss> orderList)
		{
			this.mInflater = LayoutInflater.from(context);
			this.orderList = orderList;
		}

		public int getCount()
		{
			if (orderList != null) return orderList.size();
			return 0;
		}

		public Object getItem(int position)
		{
			return orderList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.history_item, null);
				holder = new ViewHolder();
				holder.historyID = (TextView) convertView.findViewById(R.id.His_ID);
				holder.historyTime = (TextView) convertView.findViewById(R.id.His_Time);
				holder.historyAddress = (TextView) convertView.findViewById(R.id.His_Address);
				holder.historyEndAddr = (TextView) convertView.findViewById(R.id.His_End_Address);
				holder.historyStatus = (TextView) convertView.findViewById(R.id.His_Status);
				convertView.setTag(holder);
			}
			else
			{
				// A recycled row reuses its holder; the fields below are rewritten on every bind
				// so stale text from the previous order is replaced.
				holder = (ViewHolder) convertView.getTag();
			}
			if (orderList != null)
			{
				holder.historyID.setText("" + orderList.get(position).id);
				holder.historyTime.setText("下单时间：" + orderList.get(position).time);
				// type 3: voice order
				if (orderList.get(position).type == 3)
				{
					holder.historyAddress.setText("语音订单");
					holder.historyEndAddr.setText("请点击详情进行查看");
				}

				else
				{
					// divAddress splits the stored address and only its first element is shown,
					// for both start and destination.
					String[] sAddr = CommonUtils.divAddress(orderList.get(position).address);
					holder.historyAddress.setText(sAddr[0]);
					sAddr = CommonUtils.divAddress(orderList.get(position).desAddress);
					holder.historyEndAddr.setText(sAddr[0]);
				}
				// Maps each known MsgID status code to a Chinese label; codes not listed leave the
				// status view unchanged.
				switch (orderList.get(position).status)
				{
					case MsgID.CALLORDER_STATUS_UP:
						holder.historyStatus.setText("已提交");
						break;
					case MsgID.CALLORDER_STATUS_DOWN:
						holder.historyStatus.setText("已下发");
						break;
					case MsgID.CALLORDER_STATUS_ACCESS:
						holder.historyStatus.setText("接单成功");
						break;
					case MsgID.CALLORDER_STATUS_COMPLETE_DRIVER:
						holder.historyStatus.setText("司机完成");
						break;
					case MsgID.CALLORDER_STATUS_COMPLETE_PAR:
						holder.historyStatus.setText("乘客完成");
						break;
					case MsgID.CALLORDER_STATUS_COMPLETE_CENTER:
						holder.historyStatus.setText("中心完成");
						break;
					case MsgID.CALLORDER_STATUS_CANCEL_DRIVER:
						holder.historyStatus.setText("司机取消");
						break;
					case MsgID.CALLORDER_STATUS_CANCEL_PAR:
						holder.historyStatus.setText("乘客取消");
						break;
					case MsgID.CALLORDER_STATUS_CANCEL_CENTER:
						holder.historyStatus.setText("中心取消");
						break;
					case MsgID.CALLORDER_STATUS_TIMEOUT:
						holder.historyStatus.setText("订单超时");
						break;
					case MsgID.CALLORDER_STATUS_GETIN:
						holder.historyStatus.setText("乘客已上车");
						break;
					case MsgID.CALLORDER_STATUS_GETOUT:
						holder.historyStatus.setText("乘客已下车");
						break;
					case MsgID.CALLORDER_STATUS_COMFIRE:
						holder.historyStatus.setText("确认接单");
						break;
					case MsgID.CALLORDER_STATUS_UNCOMFIRE:
						holder.historyStatus.setText("不接单");
						break;
					case MsgID.CALLORDER_STATUS_SEND_FAIL:
						holder.historyStatus.setText("发送失败");
						break;
					default:
						break;
				}
			}
			return convertView;
		}

	}

	/**
	 * The dialog is created once and reused, only its message changing; show is skipped while the
	 * activity is finishing.
	 */
	private void startProgressDialog(String ShowText)
	{
		if (progressDialog == null)
			progressDialog = new RunProgressDialog(mContext, ShowText, R.anim.fram);
		progressDialog.setMessage(ShowText);
		if (!isFinishing())
			progressDialog.show();
	}

	private void stopProgressDialog()
	{
		if (progressDialog != null && !isFinishing())
		{
			// Clearing the reference makes the next startProgressDialog build a fresh dialog; when
			// finishing, the existing one is left as is.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onRefresh()
	{
		// Refresh always restarts at page 1, while onLoad continues from curPage.
		getHistoryOrder("1", 1, false);
	}

	@Override
	public void onLoad()
	{
		getHistoryOrder("1", curPage, true);
	}

	/**
	 * Waits 700 ms on a new thread, then posts getData's list to the handler under the given what
	 * code.
	 */
	private void loadData(final int what)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{

					Thread.sleep(700);

				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.obj = getData();
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Builds ten sample orders with consecutive ids from 100000567, type cycling through 0, 1 and
	 * 2, and minutes 10 to 19.
	 */
	public List<CallOrderCalss> getData()
	{
		List<CallOrderCalss> list = new ArrayList<>();
		for (int i = 0; i < 10; i++)
		{
			CallOrderCalss order = new CallOrderCalss();
			order.id = 100000567 + i;
			order.type = (byte) (i % 3);
			order.time = "2016-03-13 12:1" + i % 10 + ":34";
			order.address = "这是一个乘车地址的信息这是一个乘车地址的信息这是一个乘车地址的信息";
			order.phoneNum = "13800000000";
			list.add(order);
		}
		return list;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		application.setApplicationStatus(this.hashCode(), StaticData.ACTIVITY_STATUS_PAUSE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		application.setApplicationStatus(this.hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		application.setApplicationStatus(this.hashCode(), StaticData.ACTIVITY_STATUS_DESTROY);
	}

	/*
	 * 线程 - 历史订单接口
	 */
	class HistoryOrder_thread extends Thread
	{

		private WebService_Soap webServiceSoap;
		private Context context;
		private String[] params;
		private int type = 0;

		/**
		 * params are passed in order type, page and phone; type 0 makes a successful result
		 * replace the rows, any other value appends them.
		 */
		public HistoryOrder_thread(WebService_Soap webService_soap, Context context, int type, String[] params)
		{
			this.webServiceSoap = webService_soap;
			this.context = context;
			this.params = params;
			this.type = type;
		}

		@Override
		public void run()
		{
			try
			{
				// An empty reply posts a runnable with no body, so only the finally block's dialog
				// dismissal follows.
				String json = webServiceSoap.getString("getOrder", params);
				if (json.isEmpty())
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
						}
					});
				}
				else
				{
					CommonUtils.debug(TAG, json);
					// A null parse result posts nothing, leaving the adapter, totalOrder and
					// curPage unchanged.
					final HistoryOrderInfo result = (HistoryOrderInfo) JsonData.process(json);
					if (result != null)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// All adapter and field updates run inside runOnUiThread, since
								// this thread may not touch the list view directly.
								Message msg = handler.obtainMessage();
								if (type == 0) msg.what = 0;
								else msg.what = 1;
								msg.obj = result.subCount;
								handler.sendMessage(msg);

								for (int i = 0; i < result.list.size(); i++)
								{
									result.list.get(i).status = (byte) (result.list.get(i).status & 0xff);
								}

								if (mAdapter == null)
								{
									mAdapter = new MyAdapter(context, result.list);
									lstv.setAdapter(mAdapter);
								}
								else
								{
									if (type == 0) mAdapter.orderList.clear();
									mAdapter.orderList.addAll(result.list);
									mAdapter.notifyDataSetChanged();
								}

								totalOrder = result.total;
								// Same page rule as the network path, e.g. 30 rows give page 4.
								curPage = mAdapter.orderList.size() / 10 + 1;

							}
						});
					}
				}
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs after success, an empty reply or any caught exception, so the progress
				// dialog is always dismissed on the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						stopProgressDialog();
					}
				});
			}
		}
	}
}
