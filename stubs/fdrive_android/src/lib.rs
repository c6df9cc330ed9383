//! Stand-in for the product's native core library, `fdrive_android`, and for its server: neither is
//! to be had here. It speaks UniFFI's wire format to the Kotlin bindings in `app.ralrarix.core` and
//! does the real work on a local folder that stands for the drive (`url` is `file://` + that folder).
//! Local copies live under `dataDir/copies`; a worker thread uploads saved copies to the drive.

use std::collections::{BTreeMap, BTreeSet, VecDeque};
use std::fs;
use std::io::ErrorKind;
use std::path::{Path, PathBuf};
use std::sync::atomic::{AtomicBool, Ordering::SeqCst};
use std::sync::{Arc, Condvar, Mutex};
use std::thread::{self, JoinHandle};
use std::time::{Duration, UNIX_EPOCH};

#[repr(C)]
pub struct RustBuffer {
    capacity: i64,
    len: i64,
    data: *mut u8,
}

#[repr(C)]
pub struct RustCallStatus {
    code: i8,
    error_buf: RustBuffer,
}

#[repr(C)]
#[derive(Clone, Copy)]
pub struct VTableRemoteObserver {
    changed: extern "C" fn(u64, RustBuffer, *mut u8, *mut RustCallStatus),
    free: extern "C" fn(u64),
}

static VTABLE: Mutex<Option<VTableRemoteObserver>> = Mutex::new(None);

impl RustBuffer {
    fn from_vec(v: Vec<u8>) -> Self {
        let len = v.len() as i64;
        RustBuffer { capacity: len, len, data: Box::into_raw(v.into_boxed_slice()) as *mut u8 }
    }

    // Takes back a buffer that this library allocated; the caller may have shortened len.
    unsafe fn into_vec(self) -> Vec<u8> {
        if self.data.is_null() {
            return Vec::new();
        }
        Vec::from_raw_parts(self.data, self.len as usize, self.capacity as usize)
    }
}

impl Default for RustBuffer {
    fn default() -> Self {
        RustBuffer::from_vec(Vec::new())
    }
}

// An FsException: its 1-based variant (NotFound, AlreadyExists, Unauthorized, Io) and message.
type Res<T> = Result<T, (i32, String)>;

fn io_err(e: std::io::Error) -> (i32, String) {
    let variant = match e.kind() {
        ErrorKind::NotFound => 1,
        ErrorKind::AlreadyExists => 2,
        _ => 4,
    };
    (variant, e.to_string())
}

fn put_str(out: &mut Vec<u8>, s: &str) {
    out.extend((s.len() as i32).to_be_bytes());
    out.extend(s.as_bytes());
}

unsafe fn string(b: RustBuffer) -> String {
    String::from_utf8_lossy(&b.into_vec()).into_owned()
}

// Reports an error through the status, as UniFFI's flat errors do, and returns the default.
unsafe fn ret<T: Default>(status: *mut RustCallStatus, result: Res<T>) -> T {
    result.unwrap_or_else(|(variant, message)| {
        let mut buf = variant.to_be_bytes().to_vec();
        put_str(&mut buf, &message);
        (*status).code = 1;
        (*status).error_buf = RustBuffer::from_vec(buf);
        T::default()
    })
}

// A folder's entries by name.
fn entries(dir: &Path) -> std::io::Result<Vec<(String, fs::Metadata)>> {
    let mut items: Vec<(String, fs::Metadata)> = fs::read_dir(dir)?
        .filter_map(|e| e.ok())
        .filter_map(|e| Some((e.file_name().into_string().ok()?, e.metadata().ok()?)))
        .collect();
    items.sort_by(|a, b| a.0.cmp(&b.0));
    Ok(items)
}

// Entries as a List of Entry records: name, isDir, size, modified (ms).
fn encode(items: &[(String, fs::Metadata)]) -> Vec<u8> {
    let mut out = (items.len() as i32).to_be_bytes().to_vec();
    for (name, meta) in items {
        put_entry(&mut out, name, meta);
    }
    out
}

fn put_entry(out: &mut Vec<u8>, name: &str, meta: &fs::Metadata) {
    put_str(out, name);
    out.push(meta.is_dir() as u8);
    out.extend((if meta.is_dir() { 0 } else { meta.len() }).to_be_bytes());
    let modified = meta.modified().ok().and_then(|t| t.duration_since(UNIX_EPOCH).ok());
    out.extend(modified.map_or(0, |d| d.as_millis() as i64).to_be_bytes());
}

struct Shared {
    drive: PathBuf,
    copies: PathBuf,
    token: Mutex<String>,
    stop: AtomicBool,
    // Drive paths whose local copies wait for upload; the front one leaves once it is on the drive.
    uploads: Mutex<VecDeque<String>>,
    cond: Condvar,
}

impl Shared {
    fn drive_path(&self, path: &str) -> PathBuf {
        self.drive.join(path.trim_start_matches('/'))
    }

    fn copy_path(&self, path: &str) -> PathBuf {
        self.copies.join(path.trim_start_matches('/'))
    }

    fn signed_in(&self) -> Res<()> {
        match self.token.lock().unwrap().is_empty() {
            true => Err((3, "signed out".into())),
            false => Ok(()),
        }
    }

    fn ls(&self, path: &str) -> Res<Vec<u8>> {
        self.signed_in()?;
        entries(&self.drive_path(path)).map(|items| encode(&items)).map_err(io_err)
    }

    fn stat(&self, path: &str) -> Res<Vec<u8>> {
        self.signed_in()?;
        let target = self.drive_path(path);
        let meta = fs::metadata(&target).map_err(io_err)?;
        let mut out = Vec::new();
        put_entry(&mut out, &target.file_name().unwrap_or_default().to_string_lossy(), &meta);
        Ok(out)
    }

    fn mkdir(&self, path: &str) -> Res<()> {
        self.signed_in()?;
        fs::create_dir(self.drive_path(path)).map_err(io_err)
    }

    // Makes the local copy's folder and returns the copy's path.
    fn local_copy(&self, path: &str) -> Res<PathBuf> {
        let copy = self.copy_path(path);
        fs::create_dir_all(copy.parent().unwrap()).map_err(io_err)?;
        Ok(copy)
    }

    fn create(&self, path: &str) -> Res<String> {
        self.signed_in()?;
        fs::OpenOptions::new().write(true).create_new(true).open(self.drive_path(path)).map_err(io_err)?;
        let copy = self.local_copy(path)?;
        fs::write(&copy, b"").map_err(io_err)?;
        Ok(copy.to_string_lossy().into())
    }

    fn open(&self, path: &str) -> Res<String> {
        self.signed_in()?;
        let source = self.drive_path(path);
        if fs::metadata(&source).map_err(io_err)?.is_dir() {
            return Err((4, format!("{path} is a folder")));
        }
        let copy = self.local_copy(path)?;
        fs::copy(&source, &copy).map_err(io_err)?;
        Ok(copy.to_string_lossy().into())
    }

    // Takes the local copy's path (or the drive path) and queues the copy's upload.
    fn saved(&self, path: &str) {
        let drive_path = match Path::new(path).strip_prefix(&self.copies) {
            Ok(relative) => format!("/{}", relative.to_string_lossy()),
            Err(_) => path.to_string(),
        };
        self.uploads.lock().unwrap().push_back(drive_path);
        self.cond.notify_all();
    }

    fn upload(&self) {
        let mut queue = self.uploads.lock().unwrap();
        loop {
            queue = self.cond.wait_while(queue, |q| q.is_empty() && !self.stop.load(SeqCst)).unwrap();
            if self.stop.load(SeqCst) {
                return;
            }
            let path = queue.front().unwrap().clone();
            drop(queue);
            let _ = fs::copy(self.copy_path(&path), self.drive_path(&path));
            queue = self.uploads.lock().unwrap();
            queue.pop_front();
            self.cond.notify_all();
        }
    }

    fn flush(&self, timeout_ms: u64) {
        let queue = self.uploads.lock().unwrap();
        let _ = self.cond.wait_timeout_while(queue, Duration::from_millis(timeout_ms), |q| !q.is_empty());
    }

    fn delete(&self, path: &str) -> Res<()> {
        self.signed_in()?;
        let target = self.drive_path(path);
        match fs::symlink_metadata(&target).map_err(io_err)?.is_dir() {
            true => fs::remove_dir_all(&target),
            false => fs::remove_file(&target),
        }
        .map_err(io_err)
    }

    fn rename(&self, from: &str, to: &str) -> Res<()> {
        self.signed_in()?;
        fs::symlink_metadata(self.drive_path(from)).map_err(io_err)?;
        if fs::symlink_metadata(self.drive_path(to)).is_ok() {
            return Err((2, format!("{to} already exists")));
        }
        fs::rename(self.drive_path(from), self.drive_path(to)).map_err(io_err)
    }

    // Stands in for the thumbnail renderer: a PNG or JPEG is its own thumbnail.
    fn thumbnail(&self, path: &str) -> Res<Vec<u8>> {
        self.signed_in()?;
        let bytes = fs::read(self.drive_path(path)).map_err(io_err)?;
        if !bytes.starts_with(b"\x89PNG\r\n\x1a\n") && !bytes.starts_with(&[0xFF, 0xD8, 0xFF]) {
            return Err((4, format!("no thumbnail for {path}")));
        }
        let mut out = (bytes.len() as i32).to_be_bytes().to_vec();
        out.extend(bytes);
        Ok(out)
    }

    fn logout(&self) {
        self.token.lock().unwrap().clear();
        let _ = fs::remove_dir_all(&self.copies);
    }

    // Every folder of the drive, by drive path, with its entries.
    fn snapshot(&self, path: String, folders: &mut BTreeMap<String, Vec<u8>>) {
        if let Ok(items) = entries(&self.drive_path(&path)) {
            for (name, _) in items.iter().filter(|(_, meta)| meta.is_dir()) {
                self.snapshot(format!("{}/{}", path.trim_end_matches('/'), name), folders);
            }
            folders.insert(path, encode(&items));
        }
    }

    fn watch(&self, handle: u64, mut last: BTreeMap<String, Vec<u8>>) {
        while !self.stop.load(SeqCst) {
            thread::sleep(Duration::from_millis(200));
            let mut now = BTreeMap::new();
            self.snapshot("/".into(), &mut now);
            let changed: BTreeSet<&String> = last.keys().chain(now.keys()).filter(|k| last.get(*k) != now.get(*k)).collect();
            let vtable = if changed.is_empty() { None } else { *VTABLE.lock().unwrap() };
            if let Some(vtable) = vtable {
                let mut buf = (changed.len() as i32).to_be_bytes().to_vec();
                changed.iter().for_each(|dir| put_str(&mut buf, dir));
                let mut out_return = 0u8;
                let mut status = RustCallStatus { code: 0, error_buf: RustBuffer::default() };
                (vtable.changed)(handle, RustBuffer::from_vec(buf), &mut out_return, &mut status);
                if status.code != 0 {
                    drop(unsafe { status.error_buf.into_vec() });
                }
            }
            last = now;
        }
    }
}

pub struct Adapter {
    shared: Arc<Shared>,
    threads: Mutex<Vec<JoinHandle<()>>>,
    observers: Mutex<Vec<u64>>,
}

impl Adapter {
    fn new(data_dir: &str, url: &str, token: String) -> Res<Adapter> {
        let drive = url.strip_prefix("file://").ok_or((4, format!("unsupported url {url}")))?;
        if !Path::new(drive).is_dir() {
            return Err((1, format!("no drive at {url}")));
        }
        if token.is_empty() {
            return Err((3, "no token".into()));
        }
        let shared = Arc::new(Shared {
            drive: drive.into(),
            copies: Path::new(data_dir).join("copies"),
            token: Mutex::new(token),
            stop: AtomicBool::new(false),
            uploads: Mutex::new(VecDeque::new()),
            cond: Condvar::new(),
        });
        let worker = shared.clone();
        let threads = Mutex::new(vec![thread::spawn(move || worker.upload())]);
        Ok(Adapter { shared, threads, observers: Mutex::new(Vec::new()) })
    }
}

// The last count is gone: stop the threads, then let the Kotlin side drop its observers.
impl Drop for Adapter {
    fn drop(&mut self) {
        self.shared.stop.store(true, SeqCst);
        drop(self.shared.uploads.lock().unwrap());
        self.shared.cond.notify_all();
        for thread in self.threads.get_mut().unwrap().drain(..) {
            if thread.thread().id() != thread::current().id() {
                let _ = thread.join();
            }
        }
        if let Some(vtable) = *VTABLE.lock().unwrap() {
            self.observers.get_mut().unwrap().drain(..).for_each(|handle| (vtable.free)(handle));
        }
    }
}

#[no_mangle]
pub extern "C" fn ffi_fdrive_android_rustbuffer_alloc(size: u64, _status: *mut RustCallStatus) -> RustBuffer {
    RustBuffer::from_vec(vec![0; size as usize])
}

#[no_mangle]
pub unsafe extern "C" fn ffi_fdrive_android_rustbuffer_free(buf: RustBuffer, _status: *mut RustCallStatus) {
    drop(buf.into_vec());
}

#[no_mangle]
pub unsafe extern "C" fn uniffi_fdrive_android_fn_clone_adapter(ptr: *const Adapter, _status: *mut RustCallStatus) -> *const Adapter {
    Arc::increment_strong_count(ptr);
    ptr
}

#[no_mangle]
pub unsafe extern "C" fn uniffi_fdrive_android_fn_free_adapter(ptr: *const Adapter, _status: *mut RustCallStatus) {
    drop(Arc::from_raw(ptr));
}

#[no_mangle]
pub unsafe extern "C" fn uniffi_fdrive_android_fn_constructor_adapter_new(
    data_dir: RustBuffer,
    url: RustBuffer,
    token: RustBuffer,
    status: *mut RustCallStatus,
) -> *const Adapter {
    let adapter = Adapter::new(&string(data_dir), &string(url), string(token));
    ret(status, adapter.map(|a| Arc::into_raw(Arc::new(a)) as usize)) as *const Adapter
}

// A method receives a clone of the adapter's pointer and releases it when it returns.
macro_rules! method {
    ($name:ident($($arg:ident),*) -> $ret:ty, $shared:ident => $body:expr) => {
        #[no_mangle]
        pub unsafe extern "C" fn $name(ptr: *const Adapter, $($arg: RustBuffer,)* status: *mut RustCallStatus) -> $ret {
            let adapter = Arc::from_raw(ptr);
            let $shared = &adapter.shared;
            $(let $arg = string($arg);)*
            ret(status, $body)
        }
    };
}

method!(uniffi_fdrive_android_fn_method_adapter_ls(path) -> RustBuffer, s => s.ls(&path).map(RustBuffer::from_vec));
method!(uniffi_fdrive_android_fn_method_adapter_stat(path) -> RustBuffer, s => s.stat(&path).map(RustBuffer::from_vec));
method!(uniffi_fdrive_android_fn_method_adapter_mkdir(path) -> (), s => s.mkdir(&path));
method!(uniffi_fdrive_android_fn_method_adapter_create(path) -> RustBuffer, s => s.create(&path).map(|p| RustBuffer::from_vec(p.into_bytes())));
method!(uniffi_fdrive_android_fn_method_adapter_open(path) -> RustBuffer, s => s.open(&path).map(|p| RustBuffer::from_vec(p.into_bytes())));
method!(uniffi_fdrive_android_fn_method_adapter_saved(path) -> (), s => Ok(s.saved(&path)));
method!(uniffi_fdrive_android_fn_method_adapter_delete(path) -> (), s => s.delete(&path));
method!(uniffi_fdrive_android_fn_method_adapter_rename(from, to) -> (), s => s.rename(&from, &to));
method!(uniffi_fdrive_android_fn_method_adapter_thumbnail(path) -> RustBuffer, s => s.thumbnail(&path).map(RustBuffer::from_vec));
method!(uniffi_fdrive_android_fn_method_adapter_logout() -> (), s => Ok(s.logout()));

#[no_mangle]
pub unsafe extern "C" fn uniffi_fdrive_android_fn_method_adapter_flush(ptr: *const Adapter, timeout_ms: u64, _status: *mut RustCallStatus) {
    Arc::from_raw(ptr).shared.flush(timeout_ms);
}

#[no_mangle]
pub unsafe extern "C" fn uniffi_fdrive_android_fn_method_adapter_start_watch(ptr: *const Adapter, observer: u64, _status: *mut RustCallStatus) {
    let adapter = Arc::from_raw(ptr);
    adapter.observers.lock().unwrap().push(observer);
    let shared = adapter.shared.clone();
    let mut first = BTreeMap::new();
    shared.snapshot("/".into(), &mut first);
    adapter.threads.lock().unwrap().push(thread::spawn(move || shared.watch(observer, first)));
}

#[no_mangle]
pub unsafe extern "C" fn uniffi_fdrive_android_fn_init_callback_vtable_remoteobserver(vtable: *const VTableRemoteObserver) {
    *VTABLE.lock().unwrap() = Some(*vtable);
}

#[no_mangle]
pub unsafe extern "C" fn uniffi_fdrive_android_fn_func_login_url(base: RustBuffer, _status: *mut RustCallStatus) -> RustBuffer {
    RustBuffer::from_vec(format!("{}/login", string(base).trim_end_matches('/')).into_bytes())
}

#[no_mangle]
pub extern "C" fn ffi_fdrive_android_uniffi_contract_version() -> u32 {
    29
}

// The checksums that the Kotlin bindings hold for this API.
macro_rules! checksums {
    ($($name:ident = $value:expr),*) => { $(#[no_mangle] pub extern "C" fn $name() -> u16 { $value })* };
}

checksums!(
    uniffi_fdrive_android_checksum_func_login_url = 41731,
    uniffi_fdrive_android_checksum_method_adapter_create = 8112,
    uniffi_fdrive_android_checksum_method_adapter_delete = 52409,
    uniffi_fdrive_android_checksum_method_adapter_flush = 19244,
    uniffi_fdrive_android_checksum_method_adapter_logout = 33086,
    uniffi_fdrive_android_checksum_method_adapter_ls = 61527,
    uniffi_fdrive_android_checksum_method_adapter_mkdir = 4470,
    uniffi_fdrive_android_checksum_method_adapter_open = 27918,
    uniffi_fdrive_android_checksum_method_adapter_rename = 45603,
    uniffi_fdrive_android_checksum_method_adapter_saved = 12855,
    uniffi_fdrive_android_checksum_method_adapter_start_watch = 38940,
    uniffi_fdrive_android_checksum_method_adapter_stat = 57162,
    uniffi_fdrive_android_checksum_method_adapter_thumbnail = 23377,
    uniffi_fdrive_android_checksum_constructor_adapter_new = 15086,
    uniffi_fdrive_android_checksum_method_remoteobserver_changed = 49231
);
