/*
 * Shows a splash screen while it readies the company record and the user session, then opens the
 * next screen. runSplashInit keeps a single local CompanyModel record tied to a fixed server
 * address, fetches the company from that server and replaces the record with the result. It then
 * either signs in again with the credentials stored in the "login_var" preferences (getUserData)
 * or opens sign-in. A failed company request opens the maintenance screen. The activity shares the
 * "user", "pass" and "server_ip" preference keys, the stored CompanyModel record and the static
 * CurrentUser and ShoppingCart state with other screens.
 */
package com.dm.mpsappclientes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.user.SignInActivity;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.net.Api;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.pojo.Company;
import com.dm.mpsappclientes.pojo.CurrentUser;
import com.dm.mpsappclientes.pojo.ShoppingCart;
import com.dm.mpsappclientes.pojo.User;
import com.dm.mpsappclientes.pojo.UserResponse;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    ImageView ivLogo;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ivLogo = findViewById(R.id.iv_logo);
        progressBar = findViewById(R.id.progressbar);
        // Posting to the view's queue runs the setup on the main thread after onCreate returns, so
        // the progress bar is attached before it is tinted.
        progressBar.post(this::runSplashInit);
    }

    private void runSplashInit() {

        // Drop stored company data pointing at a different server
        CompanyModel existingCompany = CompanyModel.getCompany();
        // A stored record whose address is non-null and differs from the fixed one is deleted,
        // together with the saved server_ip; the stored user and pass stay, so auto sign-in is
        // still tried. A record with a null address is kept.
        if (existingCompany != null && existingCompany.getIpserver() != null
                && !existingCompany.getIpserver().equals("http://cloud.vendor.example:81/clientes/shop/")) {
            CompanyModel.deleteAll();
            SharedPreferences.Editor editor = getSharedPreferences("login_var", MODE_PRIVATE).edit();
            editor.remove("server_ip");
            editor.apply();
        }

        // On first launch or after the deletion above, a record holding only the server address is
        // saved, so the steps below always find a company.
        if (CompanyModel.getCompany() == null) {
            CompanyModel companyModel = new CompanyModel();
            companyModel.setIpserver("http://cloud.vendor.example:81/clientes/shop/");
            companyModel.save();
        }

        // Before the server answers, this color comes from whatever record is stored, which may be
        // the address-only record.
        int companyColor = Tools.getCompanyBackgroundColor();
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(companyColor));

        Api api = RetrofitInstance.getInstanceForSplash(this);
        Call<Company> call = api.getCompany();
        // Retrofit on Android delivers these callbacks on the main thread, so the views can be
        // changed directly inside them.
        call.enqueue(new Callback<Company>() {
            @Override
            public void onResponse(Call<Company> call, Response<Company> response) {
                // The body is null for a non-2xx reply or an empty body; that case goes to
                // maintenance with the offline flag false.
                if (response.body() != null) {
                    Company item = response.body();
                    // Deleting before saving keeps exactly one company record; the address is
                    // again set to the fixed value instead of being taken from the reply.
                    CompanyModel.deleteAll();
                    CompanyModel companyModel = new CompanyModel();
                    companyModel.setCodigo(item.getCodigo());
                    companyModel.setDescripcion(item.getDescripcion());
                    companyModel.setDireccion(item.getDireccion());
                    companyModel.setEmail(item.getEmail());
                    companyModel.setPrecio_articulo_incluye_itbis(item.getPrecio_articulo_incluye_itbis());
                    companyModel.setTasa_itbis(item.getTasa_itbis());
                    companyModel.setRnc(item.getRnc());
                    companyModel.setIpserver("http://cloud.vendor.example:81/clientes/shop/");
                    companyModel.setDocumento_pedido(item.getDocumento_pedido());
                    companyModel.setTelefono(item.getTelefono());
                    companyModel.setMoneda_venta_cliente(item.getMoneda_venta_cliente());
                    companyModel.setDias_valido_solicitud_venta(item.getDias_valido_solicitud_venta());
                    companyModel.setColor_background(item.getColor_background());
                    companyModel.setColor_texto(item.getColor_texto());
                    companyModel.setVideo_url(item.getVideo_url());
                    companyModel.setPrefijo_documento(item.getPrefijo_documento());
                    companyModel.setNombre_oferta(item.getNombre_oferta());
                    companyModel.setOferta(item.getOferta());
                    companyModel.save();
                    // Tints the bar again, now with the color the server just sent.
                    int updatedCompanyColor = Tools.getCompanyBackgroundColor();
                    progressBar.setIndeterminateTintList(ColorStateList.valueOf(updatedCompanyColor));
                    // Only the presence of both stored credentials decides between auto sign-in
                    // and the sign-in screen.
                    if (isLoginIn()) {
                        getUserData();

                    } else {
                        startActivity(new Intent(getApplicationContext(), SignInActivity.class));
                        finish();
                    }
                } else {
                    goToMaintenance(false);
                }
            }

            @Override
            public void onFailure(Call<Company> call, Throwable t) {
                // The offline flag is true when the device has no network or the error is a
                // connectivity failure; any other failure, such as a bad reply, sends false.
                boolean isOffline = !Tools.isNetworkAvailable(SplashActivity.this)
                        || Tools.isNoConnectivityFailure(t);
                goToMaintenance(isOffline);
            }
        });
    }

    private void getUserData(){
        Api api = RetrofitInstance.getInstance(this);
        // Posts the stored user and password as JSON; this uses the regular instance, not the
        // splash one.
        Call<UserResponse> call = api.signIn(getUserPassJson());
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.body() != null){
                    switch (response.body().getCode()){
                        case Constants.CODE_OK:
                            User user = response.body().getData();
                            // The cart is emptied before the new session is filled in, so items
                            // from an earlier session are not carried over.
                            ShoppingCart.clear();
                            CurrentUser.setConected(true);
                            CurrentUser.setCodigo(user.getCodigo());
                            CurrentUser.setNombre(user.getNombre());
                            CurrentUser.setUsuario(user.getUsuario());
                            CurrentUser.setContrasena(user.getContrasena());
                            CurrentUser.setBloqueado(user.getBloqueado());
                            CurrentUser.setCodigo_cliente(user.getCodigo_cliente());
                            CurrentUser.setTelefono_celular(user.getTelefono_celular());
                            CurrentUser.setRnc_cedula(user.getRnc_cedula());
                            CurrentUser.setRole(user.getRole());
                            CurrentUser.setRazon_social(user.getRazon_social());
                            CurrentUser.setEnrolado(user.getEnrolado());
                            // The user name and password returned by the server overwrite the
                            // stored ones, and server_ip is written again.
                            savePreferences(CurrentUser.getUsuario(), CurrentUser.getContrasena());
                            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                            startActivity(i);
                            finish();
                            break;
                        // An error code, a no-data code and any unknown code all send the user to
                        // sign-in.
                        case Constants.CODE_ERROR:
                        case Constants.CODE_NO_DATA_FOUND:
                        default:
                            goToSignIn();
                            break;
                    }
                } else {
                    goToSignIn();
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                // Unlike the company request, a network failure here goes to sign-in, not
                // maintenance.
                goToSignIn();
            }
        });
    }

    private void goToSignIn(){
        Intent i = new Intent(getApplicationContext(), SignInActivity.class);
        startActivity(i);
        // Finishing removes the splash from the back stack, so Back does not run the setup again.
        finish();
    }

    private void goToMaintenance(boolean isOffline) {
        Intent i = new Intent(getApplicationContext(), MaintenanceActivity.class);
        // CLEAR_TOP together with NEW_TASK clears the activities above any existing maintenance
        // instance before it is shown.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("extra_offline", isOffline);
        startActivity(i);
        finish();
    }

    public boolean isLoginIn(){
        SharedPreferences sp = this.getSharedPreferences("login_var",MODE_PRIVATE);
        String user = sp.getString("user",null);
        String pass = sp.getString("pass",null);
        // Both keys must be present; empty strings still count as stored.
        return !(user == null || pass == null);
    }

    public RequestBody getUserPassJson(){
        SharedPreferences sp = this.getSharedPreferences("login_var",MODE_PRIVATE);
        String user = sp.getString("user",null);
        String pass = sp.getString("pass",null);
        RequestBody body = null;
        // Builds {"usuario": user, "contrasena": pass}; JSONObject.put with a null value removes
        // the key, so a missing credential is left out of the body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usuario", user);
            jsonObject.put("contrasena", pass);
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result is null if building the JSON threw.
        return body;
    }

    /**
     * Stores the credentials read by isLoginIn and getUserPassJson on the next launch, and
     * rewrites server_ip from the current company record.
     */
    public void savePreferences(String user, String pass)
    {
        SharedPreferences.Editor editor = getSharedPreferences("login_var", MODE_PRIVATE).edit();
        editor.putString("user", user);
        editor.putString("pass", pass);
        if (CompanyModel.getCompany() != null){
            editor.putString("server_ip", CompanyModel.getCompany().getIpserver());
        }
        // apply writes in the background, so the values are committed after HomeActivity has been
        // started.
        editor.apply();
    }
}
